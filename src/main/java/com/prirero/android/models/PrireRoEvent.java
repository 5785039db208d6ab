/*
 * Carries one event's identifiers, kickback names, manifest and event document as fields that the
 * field-based JSON mapping fills, plus two database handles that are set after loading. The
 * identifiers have no setters; only kickbacks, the event doc and the two databases can be
 * replaced. Identity rests on eid and pid alone.
 */
package com.prirero.android.models;

import com.google.common.base.Objects;
import com.prirero.android.api.PrireRoDatabase;

import java.util.Set;

/**
 * An event as the me document keeps it. Its databases are attached while it is activated and are
 * not stored.
 */
public class PrireRoEvent {
	private String eid;
	private String pid;
	private String appeid;
	private String uuid;
	private String actcode;
	private String shortcode;
	private Set<String> kickbacks;
	private EventManifest manifest;
	private String crittercismUsername;
	private EventDocument eventDoc;
	/**
	 * Transient, so the field mapping skips it and it stays null after reading until
	 * setDeviceDatabase is called; the same holds for eventSettingsDb.
	 */
	private transient PrireRoDatabase deviceDatabase;
	private transient PrireRoDatabase eventSettingsDb;

	public String getEventId() {
		return eid;
	}

	public String getPid() {
		return pid;
	}

	public String getAppeid() {
		return appeid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getActcode() {
		return actcode;
	}

	public String getShortcode() {
		return shortcode;
	}

	public Set<String> getKickbacks() {
		return kickbacks;
	}

	public void setKickbacks(Set<String> kickbacks) {
		this.kickbacks = kickbacks;
	}

	public EventManifest getManifest() {
		return manifest;
	}

	public String getCrittercismUsername() {
		return crittercismUsername;
	}

	public EventDocument getEventDoc() {
		return eventDoc;
	}

	public void setEventDoc(EventDocument eventDoc) {
		this.eventDoc = eventDoc;
	}

	public PrireRoDatabase getDeviceDatabase() {
		return deviceDatabase;
	}

	public void setDeviceDatabase(PrireRoDatabase deviceDatabase) {
		this.deviceDatabase = deviceDatabase;
	}

	public PrireRoDatabase getEventSettingsDb() {
		return eventSettingsDb;
	}

	public void setEventSettingsDb(PrireRoDatabase eventSettingsDb) {
		this.eventSettingsDb = eventSettingsDb;
	}

	@Override
	public boolean equals(Object other) {
		// Only eid and pid count, and Objects.equal treats two nulls as equal. A copy freshly read
		// from JSON therefore equals the activated instance even though its databases and event
		// doc differ.
		return other instanceof PrireRoEvent && Objects.equal(eid, ((PrireRoEvent) other).eid)
				&& Objects.equal(pid, ((PrireRoEvent) other).pid);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, which keeps the two consistent in hash
		// sets and maps.
		return Objects.hashCode(eid, pid);
	}
}
