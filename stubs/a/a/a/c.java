package a.a.a;

/**
 * Thin replacement for the rate prompt's button listener (see a_2): which is the button, -1 the
 * positive one.
 */
public interface c {
    void a(int which);
}
