/*
 * Shared single instance of a package-local NodeAccessor subclass with no added members.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import net.lorrerel.JXDK.NodeAccessor;

class ShotListNodeAccessor extends NodeAccessor {

  static final ShotListNodeAccessor instance = new ShotListNodeAccessor();
}
