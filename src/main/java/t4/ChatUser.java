/*
 * Holds a chat partner's profile in public fields, and each field can be read or written through
 * one or more accessor names without any conversion. One flag backs isStored, setActive and
 * setOnline. prepare does nothing.
 */
package t4;

import java.util.Date;

/**
 * A chat partner, as stored in chat_user and passed between screens as JSON. Several callers name
 * the same datum differently, so some getters and setters are aliases of one another.
 */
public class ChatUser {

    public int id;
    public String username;
    public String avatar;
    public Date dateJoined;
    public boolean blocking;
    public Date updated;
    /** Known for real (from a profile or a listing), so worth storing. */
    public boolean active;
    public String displayName;
    public String description;
    public Date lastSeen;
    public boolean verified;
    public int roleId;
    public boolean deleted;
    public int status;

    public int id() {
        return id;
    }

    public int getId() {
        return id;
    }

    /**
     * getUserId returns this user's own id, the same as getId, and setUserId writes that same id.
     */
    public int getUserId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int id) {
        this.id = id;
    }

    public String username() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * getName returns username, not displayName. displayName has only a setter, so it never shows
     * through any getter here.
     */
    public String getName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String username) {
        this.username = username;
    }

    public String avatar() {
        return avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    /**
     * avatar(), getAvatar, getAvatarUrl and getProfileImageUrl all read one field, and both
     * setAvatarUrl and setImage write it.
     */
    public String getProfileImageUrl() {
        return avatar;
    }

    public void setAvatarUrl(String avatar) {
        this.avatar = avatar;
    }

    public void setImage(String avatar) {
        this.avatar = avatar;
    }

    public Date dateJoined() {
        return dateJoined;
    }

    public Date getDate() {
        return dateJoined;
    }

    /**
     * getDate, getRegisteredAt and dateJoined() all return the join date, and both setCreatedAt
     * and setRegisteredAt set it.
     */
    public Date getRegisteredAt() {
        return dateJoined;
    }

    public void setCreatedAt(Date dateJoined) {
        this.dateJoined = dateJoined;
    }

    public void setRegisteredAt(Date dateJoined) {
        this.dateJoined = dateJoined;
    }

    public boolean blocking() {
        return blocking;
    }

    /**
     * blocking(), isBlocked and setBlocked all work on the single blocking flag.
     */
    public boolean isBlocked() {
        return blocking;
    }

    public void setBlocked(boolean blocking) {
        this.blocking = blocking;
    }

    public Date updated() {
        return updated;
    }

    public Date getUpdatedAt() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setUpdatedAt(Date updated) {
        this.updated = updated;
    }

    public boolean isStored() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * setOnline writes the same flag as setActive, so setOnline(true) also makes isStored return
     * true, and setOnline(false) clears it.
     */
    public void setOnline(boolean active) {
        this.active = active;
    }

    /**
     * These fields have setters only, so reading them goes through the public fields.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Called when the user is reloaded into the cache; nothing needs deriving. */
    public void prepare() {
    }
}
