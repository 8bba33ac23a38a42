/*
 * Keeps one MwRoleImpl per name in a static map handed out by getRole. Roles made from the same
 * string are therefore the same object, and readResolve keeps this true after deserialization.
 * getFixedRole turns an escaped name back into a readable one before looking it up.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

import java.util.HashMap;

public class MwRoleImpl implements MwRole {
    public static final String data = "Data";
    public static final String eventType = "Event Type";

    /**
     * Must stay above the role constants: static fields initialize in order, and otherwise getRole
     * would find no map.
     */
    private static HashMap roleMap = new HashMap();
    public static final MwRole DATA = MwRoleImpl.getRole(data);
    public static final MwRole CONTENT = MwRoleImpl.getRole("Content");
    public static final MwRole WILD_CARD = MwRoleImpl.getRole("*");
    public static final MwRole EVENT = MwRoleImpl.getRole(eventType);
    /**
     * Uses the same name as EVENT, so both constants hold the same instance.
     */
    public static final MwRole ACTION_EVENT = MwRoleImpl.getRole(eventType);

    private String name;
    int hashCode;

    public static MwRole getFixedRole(MwRole role) {
        int size = role.toString().length();
        String newRoleStr = "";
        String roleStr = role.toString();
        // Example: A__B_2x_3 becomes A B(x); an underscore followed by any other character is
        // dropped together with that character.
        for (int i = 0, size2 = size - 1; i <= size2; i++) {
            // a single '_' at the end is kept as it is
            if (roleStr.charAt(i) == '_' && i < size2) {
                if (roleStr.charAt(i + 1) == '_') {
                    newRoleStr = newRoleStr + ' ';
                } else if (roleStr.charAt(i + 1) == '1') {
                    newRoleStr = newRoleStr + ',';
                } else if (roleStr.charAt(i + 1) == '2') {
                    newRoleStr = newRoleStr + '(';
                } else if (roleStr.charAt(i + 1) == '3') {
                    newRoleStr = newRoleStr + ')';
                } else if (roleStr.charAt(i + 1) == '4') {
                    newRoleStr = newRoleStr + '*';
                }
                i++;
            } else {
                newRoleStr = newRoleStr + roleStr.charAt(i);
            }
        }
        return getRole(newRoleStr);
    }

    private Object readResolve() {

        return MwRoleImpl.getRole(getName());
    }

    /**
     * Synchronized so that two threads asking for the same new name cannot both create and store
     * an instance.
     */
    public static synchronized MwRole getRole(String name) {

        if (name == null) {
            throw new RuntimeException("role can't be 'null'");
        }

        // one shared instance per role name
        if (roleMap.containsKey(name)) {
            return (MwRole) roleMap.get(name);
        }

        MwRole role = new MwRoleImpl(name);
        roleMap.put(name, role);
        return role;
    }

    private MwRoleImpl(String name) {

        this.name = name;
        // Cached once from the name, which never changes after construction.
        hashCode = name.hashCode();
    }

    public String getName() {
        return name;
    }

    public int hashCode() {
        return hashCode;
    }

    public String toString() {
        return getName();
    }

}
