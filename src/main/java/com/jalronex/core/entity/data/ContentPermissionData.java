/*
 * Carries a sender id and a permission flag. from starts null and permission starts false until
 * they are set.
 */
package com.jalronex.core.entity.data;

public final class ContentPermissionData {
    private String from;
    private boolean permission;

    public final String getFrom() {
        return this.from;
    }

    public final boolean getPermission() {
        return this.permission;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setPermission(boolean permission) {
        this.permission = permission;
    }
}
