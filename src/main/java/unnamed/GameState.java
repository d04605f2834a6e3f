/*
 * Holds the client's shared game state as public static fields that other classes read and write
 * directly, plus linear-search helpers over those vectors. Pets are split between petList and
 * restingPets: moveToResting moves one across and countPets sums both. summonList, itemList and
 * skillList hold Value[] records keyed by element 0, while chatChannelList holds strings and is
 * saved through SettingsStore after each successful add or remove. Apart from chatChannelList in
 * addChat and messageQueue in reset, no vector is created here, so callers must assign the fields
 * before the helpers use them.
 */
package unnamed;

import java.util.Vector;

/**
 * 游戏全局运行状态
 */
public final class GameState {
    /**
     * 玩家和宠物实例
     */
    public static Player player;
    public static Banner pet;
    public static Banner partner;
    public static Hero map;
    public static int battleTurn;
    public static int cursorIndex = 0;
    /**
     * Each element is a Value[] whose element 0 carries the id that hasSummon and removeByKey
     * compare against.
     */
    public static Vector summonList;
    public static Vector chatLog;
    public static Vector chatChannelList;
    public static Vector messageQueue;
    /**
     * Holds Banner objects; findPetById searches only this list, not restingPets.
     */
    public static Vector petList;
    public static Vector restingPets;
    public static SkillList tradeState;
    public static SkillList guildState;
    public static SkillList teamState;
    public static Vector itemList;
    public static Vector skillList;
    public static Vector equipmentList;
    public static Vector monsterList;
    public static Vector buffList;
    public static Vector questList;
    public static Vector[] rosterGroups;
    public static Vector npcList;
    public static Vector shopList;
    public static short sceneId;
    public static KeyValueIterator dialogState;
    public static KeyValueIterator battleState;
    public static Pet screenState;

    /**
     * Returns the first Banner in petList with a matching id, or null when none matches.
     */
    public static Banner findPetById(final int id) {
        int index = 0;
        while (index < petList.size()) {
            if (((Banner) petList.elementAt(index)).getId() == id) {
                return (Banner) petList.elementAt(index);
            }
            ++index;
        }
        return null;
	}

    /**
     * The cached size is safe because the method returns as soon as it removes an element. With no
     * match it returns null and leaves the list unchanged.
     */
    public static Banner removeById(final int id, final Vector list) {
        int index = 0;
        final int size = list.size();
        while (index < size) {
            final Banner pet = (Banner) list.elementAt(index);
            if (pet.getId() == id) {
                list.removeElementAt(index);
                return pet;
            }
            index++;
        }
        return null;
    }

    /**
     * The removed pet gets kind = v before it is appended to restingPets, so the pet is moved
     * rather than copied. An id missing from petList does nothing.
     */
    public static void moveToResting(final int id, final int v) {
        final int id2 = id;
        final Banner pet = removeById(id2, petList);
        if (pet != null) {
            pet.kind = v;
            restingPets.addElement(pet);
        }
    }

    public static int countPets() {
        return petList.size() + restingPets.size();
    }

    /**
     * With full false, only messageQueue is replaced. With full true, some fields are emptied in
     * place and others are set to null, so chatLog, teamState, guildState, battleState,
     * rosterGroups, questList and npcList must be reassigned before use. tradeState keeps its
     * object and only its entries are cleared, so it must be non-null here.
     */
    public static void reset(final boolean full) {
        if (full) {
            equipmentList.removeAllElements();
            buffList.removeAllElements();
            monsterList.removeAllElements();
            pet = null;
            partner = null;
            player = null;
            summonList.removeAllElements();
            chatChannelList.removeAllElements();
            chatLog = null;
			tradeState.entries.removeAllElements();
            teamState = null;
            guildState = null;
            itemList.removeAllElements();
            skillList.removeAllElements();
            petList.removeAllElements();
            restingPets.removeAllElements();
            battleState = null;
            rosterGroups = null;
            questList = null;
            npcList = null;
        }
        messageQueue = null;
        messageQueue = new Vector(2);
    }

    public static boolean hasSummon(final int id) {
        int index = 0;
        final int size = summonList.size();
        while (index < size) {
            final Value[] entry = (Value[]) summonList.elementAt(index);
            if (id == entry[0].getValue()) {
                return true;
            }
            index++;
        }
        return false;
    }

    /**
     * Removes only the first entry whose element 0 equals id and stops there, so duplicates after
     * it remain.
     */
    public static void removeByKey(final Vector list, final int id) {
        int index = 0;
        final int size = list.size();
        while (index < size) {
            final Value[] entry = (Value[]) list.elementAt(index);
            if (entry[0].getValue() == id) {
                list.removeElementAt(index);
                return;
            }
            index++;
        }
    }

    /**
     * Compares with equals on each stored element, so the match is by string content.
     */
    public static boolean containsChat(final String data) {
        int index = 0;
        while (index < chatChannelList.size()) {
            if (chatChannelList.elementAt(index).equals(data)) {
                return true;
            }
            ++index;
        }
        return false;
    }

    public static boolean addChat(final String data) {
        if (chatChannelList == null) {
            chatChannelList = new Vector(2);
        }
        // The size test lets the list grow to 21 entries: at 20 entries, 20 > 20 is false and the
        // add goes through; at 21 it is refused. Duplicates also return false without saving.
        if (containsChat(data) || chatChannelList.size() > 20) {
            return false;
        }
        chatChannelList.addElement(data);
        // Persists the whole channel list under the current player's id, so Player.getInstance()
        // must already be set.
        SettingsStore.saveChannels(Player.getInstance().getId());
        return true;
    }

    /**
     * Unlike addChat, this does not create the list, so chatChannelList must already be assigned.
     * Only the first equal entry is removed, and it is saved only when something was removed.
     */
    public static boolean removeChat(final String data) {
        short index = 0;
        final int size = chatChannelList.size();
        while (index < size) {
            if (data.equals(chatChannelList.elementAt(index))) {
                chatChannelList.removeElementAt(index);
                SettingsStore.saveChannels(Player.getInstance().getId());
                return true;
            }
            ++index;
        }
        return false;
    }

    /**
     * Returns the position of the first item whose element 0 equals id, as a byte, or -1 when
     * absent.
     */
    public static byte indexInItems(final int id) {
        byte index = 0;
        while (index < itemList.size()) {
            if (id == ((Value[]) itemList.elementAt(index))[0].getValue()) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * Same lookup as indexInItems, applied to skillList.
     */
    public static byte indexInSkills(final int id) {
        byte index = 0;
        while (index < skillList.size()) {
            if (id == ((Value[]) skillList.elementAt(index))[0].getValue()) {
                return index;
            }
            ++index;
        }
        return -1;
    }

}
