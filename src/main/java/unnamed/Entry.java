/*
 * Chain node holding an int key, its hash and value.
 */
package unnamed;

final class Entry {
	int hash;
	int key;
	Object value;
	Entry next;
}
