package com.dratetro.workgroup.configuration;

public interface IDirtyNotifier
{
    public void addDirtyListener(IDirtyListener listener);

    public void removeDirtyListener(IDirtyListener listener);
}
