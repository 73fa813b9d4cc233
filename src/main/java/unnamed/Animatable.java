package unnamed;

public interface Animatable
{
    /**
     * Advances one animation step; AnimatedList implements it as an empty method.
     */
    void tick();
}
