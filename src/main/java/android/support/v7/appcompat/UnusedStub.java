/*
 * A final class with a private constructor, so it can never be instantiated.
 */
package android.support.v7.appcompat;

public final class UnusedStub
{
    private UnusedStub() {
    }
}
