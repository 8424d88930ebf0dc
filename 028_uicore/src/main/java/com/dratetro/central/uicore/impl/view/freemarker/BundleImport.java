package com.dratetro.central.uicore.impl.view.freemarker;

final class BundleImport {

        /**
         * <code>
         *     bundle://symbolicName:version/nested/path/something.ftl
         * </code>
         *
         * @param path URI to the template which is located in bundle
         * @return Information to help provide lookup for such template or <code>null</code>
         */
        static BundleImport fromUri(String path) {
            // Any other prefix yields null, so the loader falls back to its own bundle; a null
            // path throws a NullPointerException here.
            if (path.startsWith("bundle://")) {

                // Extract bundle symbolic name with version and path of template
                final String withoutProtocol = path.substring("bundle://".length());
                final int idx = withoutProtocol.indexOf("/");
                if (idx < 0)
                    throw new IllegalArgumentException("Illegal bundle URI. Path cannot be determined.");

                final String bundleInfo = withoutProtocol.substring(0, idx);
                // Only the first colon before that slash counts, so any later colons stay part of
                // the version.
                final int versionSeparatorIdx = bundleInfo.indexOf(":");
                if (versionSeparatorIdx < 0)
                    throw new IllegalArgumentException("Illegal bundle URI. Version cannot be determined");

                final String bundleName = bundleInfo.substring(0, versionSeparatorIdx);
                final String version = bundleInfo.substring(versionSeparatorIdx + 1);

                final String pathInfo = withoutProtocol.substring(idx + 1);

                return new BundleImport(bundleName, version, pathInfo);
            } else {
                return null;
            }
        }


        private final String symbolicName;
        private final String version;
        private final String path;

        BundleImport(String symbolicName, String version, String path) {
            this.symbolicName = symbolicName;
            this.version = version;
            this.path = path;
        }

        public String getSymbolicName() {
            return symbolicName;
        }

        public String getVersion() {
            return version;
        }

        public String getPath() {
            return path;
        }

    @Override
    public String toString() {
        return symbolicName+":"+version+ "/"+path;
    }
}
