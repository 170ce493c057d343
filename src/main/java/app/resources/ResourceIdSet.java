/*
 * Holds one hexadecimal int compile-time constant, which is copied into any class that references
 * it.
 */
package app.resources;

public final class ResourceIdSet {
    public static final int resId = 0x7f06029e;
}
