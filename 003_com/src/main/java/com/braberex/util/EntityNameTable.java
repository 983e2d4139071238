/*
 * Maps integer codes to names in a table filled once when the class loads, and looks names up from
 * codes offset by 1024. The static initializer calls register for each pair, storing code to name,
 * and lookupName subtracts 1024 before reading the table, so callers pass the code plus 1024. No
 * entries are added after initialization, since register is private and only the initializer calls
 * it.
 */
package com.braberex.util;

import java.util.Hashtable;

import app.strings.StringTable;

/**
 * Table of names looked up by code.
 */
public class EntityNameTable
{
    /**
     * Keyed by Integer code, with the name String as value; Hashtable rejects null values, so if a
     * name entry were null the put would throw and class initialization would fail.
     */
    private static Hashtable entityNames;

    static
    {
        // The table has to exist before the register calls that follow, because register writes
        // into it and the field declaration has no initializer of its own.
        entityNames = new Hashtable();
        // The arguments go name first, then code, the reverse of how register stores them.
        register(StringTable.getString(8317), new Integer(54));
        register(StringTable.getString(8320), new Integer(28));
        register(StringTable.getString(8323), new Integer(1));
        register(StringTable.getString(8326), new Integer(43));
        register(StringTable.getString(8329), new Integer(77));
        register(StringTable.getString(8332), new Integer(44));
        register(StringTable.getString(8335), new Integer(45));
        register(StringTable.getString(8338), new Integer(35));
        register(StringTable.getString(8341), new Integer(69));
        register(StringTable.getString(8344), new Integer(2));
        register(StringTable.getString(8347), new Integer(3));
        register(StringTable.getString(8350), new Integer(4));
        register(StringTable.getString(8353), new Integer(26));
        register(StringTable.getString(8356), new Integer(5));
        register(StringTable.getString(8359), new Integer(6));
        register(StringTable.getString(8362), new Integer(19));
        register(StringTable.getString(1291), new Integer(9));
        register(StringTable.getString(8365), new Integer(37));
        register(StringTable.getString(8368), new Integer(56));
        register(StringTable.getString(8371), new Integer(41));
        register(StringTable.getString(8374), new Integer(11));
        register(StringTable.getString(8377), new Integer(12));
        register(StringTable.getString(8380), new Integer(55));
        register(StringTable.getString(8383), new Integer(7));
        register(StringTable.getString(8386), new Integer(8));
        register(StringTable.getString(8389), new Integer(71));
        register(StringTable.getString(8392), new Integer(13));
        register(StringTable.getString(8395), new Integer(57));
        register(StringTable.getString(8398), new Integer(14));
        register(StringTable.getString(8401), new Integer(15));
        register(StringTable.getString(3098), new Integer(33));
        register(StringTable.getString(8404), new Integer(16));
        register(StringTable.getString(8407), new Integer(17));
        register(StringTable.getString(8410), new Integer(75));
        register(StringTable.getString(8413), new Integer(96));
        register(StringTable.getString(8416), new Integer(63));
        register(StringTable.getString(8419), new Integer(87));
        register(StringTable.getString(8423), new Integer(18));
        register(StringTable.getString(8426), new Integer(38));
        register(StringTable.getString(3242), new Integer(39));
        register(StringTable.getString(8429), new Integer(47));
        register(StringTable.getString(3437), new Integer(62));
        register(StringTable.getString(8432), new Integer(76));
        register(StringTable.getString(8435), new Integer(88));
        register(StringTable.getString(8439), new Integer(78));
        register(StringTable.getString(8442), new Integer(97));
        register(StringTable.getString(2950), new Integer(20));
        register(StringTable.getString(8445), new Integer(72));
        register(StringTable.getString(8448), new Integer(21));
        register(StringTable.getString(8451), new Integer(22));
        register(StringTable.getString(8454), new Integer(70));
        register(StringTable.getString(8457), new Integer(24));
        register(StringTable.getString(8460), new Integer(25));
        register(StringTable.getString(8463), new Integer(79));
        register(StringTable.getString(8466), new Integer(26));
        register(StringTable.getString(8469), new Integer(89));
        register(StringTable.getString(8472), new Integer(27));
        register(StringTable.getString(8475), new Integer(36));
        register(StringTable.getString(8478), new Integer(10));
        register(StringTable.getString(8481), new Integer(65));
        register(StringTable.getString(8484), new Integer(29));
        register(StringTable.getString(8487), new Integer(73));
        register(StringTable.getString(8490), new Integer(68));
        register(StringTable.getString(8493), new Integer(74));
        register(StringTable.getString(8496), new Integer(30));
        register(StringTable.getString(8499), new Integer(31));
        register(StringTable.getString(8502), new Integer(34));
        register(StringTable.getString(8505), new Integer(32));
        register(StringTable.getString(8508), new Integer(67));
        register(StringTable.getString(8511), new Integer(42));
    }

    /**
     * Takes Object parameters and stores the pair reversed, with the code as key and the name as
     * value; registering a code that is already present replaces its earlier name, so the last
     * call for a code wins.
     */
    private static void register(Object nameObj, Object entityObj)
    {
        entityNames.put(entityObj, nameObj);
    }

    /**
     * Looks up the entity name of an entity code in the name table.
     * @param entity Entity code which name is searched.
     * @return Entity name or <code>null</code> if the name is not found.
     */
    public static final String lookupName(int entity)
    {
        // Removes the 1024 offset: lookupName(1025) reads key 1 and returns the name registered
        // with new Integer(1), while lookupName(1024) reads key 0, which the initializer never
        // registers, and so returns null.
        Integer e=new Integer(entity-1024);
        // Integer keys compare by value, so the freshly boxed code finds the entry stored under an
        // equal Integer; the cast relies on every stored value coming from StringTable.getString.
        return (String)entityNames.get(e);
    }
}
