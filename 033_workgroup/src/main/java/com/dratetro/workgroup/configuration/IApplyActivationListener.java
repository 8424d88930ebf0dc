package com.dratetro.workgroup.configuration;

public interface IApplyActivationListener
{
    public void requestApply(Object source);

    public void requestReset(Object source);
}
