package unnamed;

import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** Puts MicroEmulator's in-memory RMS under javax.microedition.rms; call install() before a test opens a store. */
public class Rms {
    public static void install() {
        final MemoryRecordStoreManager manager = new MemoryRecordStoreManager();
        // Only getRecordStoreManager gets an answer: the shared in-memory manager. Every other
        // call returns null, which throws if a method returns a primitive.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Rms.class.getClassLoader(),
                new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? manager : null));
    }
}
