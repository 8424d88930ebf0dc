package com.dratetro.workgroup.configuration;

public interface IDirtyListener
{
    public void dirty(Object source);
}
