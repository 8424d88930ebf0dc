package com.dratetro.central.util.uiplugin.builder;

/**
 * Very simple builder for view extensions, which have the same properties as a
 * view.
 * 
 * @see ViewBuilder
 */
public class ViewExtensionBuilder extends ViewBuilder {

    /**
     * Adds no behaviour. Through UIPluginBuilder.addViewExtension its views land in the extension
     * list.
     */
    public ViewExtensionBuilder(UIPluginBuilder builder, String type) {
        super(builder, type);
    }

}
