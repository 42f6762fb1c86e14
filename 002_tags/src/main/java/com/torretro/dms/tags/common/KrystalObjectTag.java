package com.torretro.dms.tags.common;

/**
 * The actions of a tag that manages one kind of object; action() runs the one its mode names.
 */
public interface KrystalObjectTag {
	public void list();

	public void add();

	public void insert();

	public void edit();

	public void update();

	public void delete();

	public void action();
}
