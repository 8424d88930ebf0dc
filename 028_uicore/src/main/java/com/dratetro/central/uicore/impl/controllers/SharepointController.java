package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.uicore.impl.UICoreService;

/**
 * One view embedded in a portal page: /sharepoint/{viewType} (sharepoint.ftl, without page chrome).
 */
public class SharepointController extends SingleViewController {

    public SharepointController(UICoreService uiCoreService) {
        super(uiCoreService, "sharepoint.ftl");
    }
}
