/*
 * Settings tab contract: load, report edits, commit, possibly returning null.
 */
package com.dratetro.workgroup.controlpanel.host;

import edu.umd.cs.findbugs.annotations.CheckForNull;

interface IControlPanelTab
{
    void load();

    boolean isChanged();

    @CheckForNull
    CommitResult commit() throws CommitException;
}
