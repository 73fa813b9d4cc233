/*
 * Background thread that runs two periodic jobs from one sleep loop: ticking registered Animatable
 * listeners and repainting the canvas. It sleeps for the greatest common divisor of the two
 * periods and counts sleeps, so each job fires on whole multiples of that step. Pausing freezes
 * both counters and clears the shared repaint flag.
 */
package unnamed;

import java.util.Vector;

public class RepaintTimer extends Thread {

    int repaintEvery;
    int tickEvery;
    int sleepMillis;
    int repaintCounter;
    int tickCounter;
    private BaseCanvas canvas;
    Vector listeners = null;
    boolean paused = false;
    
    
    public RepaintTimer(int repaintMillis, int step, BaseCanvas canvas) {
        repaintEvery = repaintMillis;
        tickEvery = step;
        // Example: 100 ms repaints and 40 ms steps give gcd 20, so it sleeps 20 ms, repaints every
        // 5 sleeps and ticks every 2; two zero periods would divide by zero.
        sleepMillis = gcd(repaintEvery,tickEvery);
        repaintEvery /= sleepMillis;
        tickEvery /= sleepMillis;
        this.canvas = canvas;
        listeners = new Vector();
    }
    
    public void add(Animatable scr) {
        // Shares the lock with notifyListeners so another thread cannot change the list
        // mid-iteration.
        synchronized(this) {
            listeners.addElement(scr);
        }
    }
    
    public void remove(Animatable scr) {
        synchronized(this) {
            listeners.removeElement(scr);
        }
    }

    public void run() {
        while(true) {
            // Exceptions from sleeping, listeners or painting are dropped and the loop continues.
            try {
                Thread.sleep(sleepMillis);
                if(!paused) {
                    tickCounter++;
                    repaintCounter++;
                    if(tickCounter >= tickEvery) {
                        tickCounter = 0;
                        notifyListeners();
                    }
                    if(repaintCounter >= repaintEvery) {
                        repaintCounter = 0;
                        // Repainting also needs the static flag that pause and unpause switch.
                        if(BaseCanvas.repaintEnabled) {
                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    }
                }
            } catch(Exception e) {
            }
        }
    }
    
    private void notifyListeners() {
        synchronized(this) {
            int len = listeners.size();
            for(int i=0;i<len;i++) {
                ((Animatable)listeners.elementAt(i)).tick();
            }
        }
    }

    int gcd(int a, int b) {
        if (b == 0)
            return a;
        else
            return gcd(b, a % b);
    }
    
    public void unpause() {
        BaseCanvas.repaintEnabled = true;
        paused = false;
    }

    public void pause() {
        BaseCanvas.repaintEnabled = false;
        paused = true;
    } 
}
