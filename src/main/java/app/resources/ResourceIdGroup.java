/*
 * Holds three hexadecimal int constants; as compile-time constants they are copied into
 * referencing classes, so changing one requires recompiling them.
 */
package app.resources;

public final class ResourceIdGroup {
    public static final int firstResId = 0x7f0c00a1;
    public static final int secondResId = 0x7f0c00a2;
    public static final int thirdResId = 0x7f0c00a9;
}
