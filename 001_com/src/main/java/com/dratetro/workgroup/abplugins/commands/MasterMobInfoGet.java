/*
 * Adds nothing to MasterMobInfo; the public constructor just forwards a parent node and a mob id.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.Node;

public class MasterMobInfoGet extends MasterMobInfo {

    public MasterMobInfoGet( Node parent, String mobId) {
        super( parent, mobId );
    }

}
