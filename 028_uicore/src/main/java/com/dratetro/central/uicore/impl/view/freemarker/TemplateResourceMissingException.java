package com.dratetro.central.uicore.impl.view.freemarker;

final class TemplateResourceMissingException extends RuntimeException {

        /**
         * The message includes name:version/path as built by BundleImport.toString.
         */
        TemplateResourceMissingException(BundleImport info, String message) {
            super("Cannot resolve template import. " +
              "Bundle (" + info.toString() + ") \n" +
              message);
        }

}
