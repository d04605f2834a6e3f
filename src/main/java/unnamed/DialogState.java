/*
 * Holds a one-byte kind and four int values; the constructor ignores its MainScreen argument.
 */
package unnamed;

final class DialogState {
    public byte kind;
    public int[] values = new int[4];

    DialogState(MainScreen owner) {
    }
}
