/*
 * Plain holder pairing a group id and name with a list of level codes.
 */
package unnamed;

final class ItemRecord {
    int groupId;
    int[] levelCodes;
    String name;
}
