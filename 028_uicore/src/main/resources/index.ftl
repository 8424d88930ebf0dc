<#include "/include/imports.ftl">
<!DOCTYPE html>
<html lang="${locale}">
<head>
<meta charset="UTF-8">
<title>${pageTitle?html}</title>
<@importTags list=imports/>
<script type="text/javascript">
var UICoreConfig = {
    userName: "${userName?js_string}",
    locale: "${locale}",
    layoutId: "${layoutId?js_string}",
    activeRoleId: "${(activeRoleId!"")?js_string}",
    applicationMode: "${applicationMode}",
    version: "${(version!"")?js_string}",
    buildNumber: "${buildNumber?js_string}",
    buildName: "${buildName?js_string}",
    revision: "${revision?js_string}",
    chromeframe: ${chromeframe},
    afterLogin: ${afterLogin},
    clientLoggingEnabled: ${clientLoggingEnabled},
    useragent: "${(useragent!"")?js_string}",
    model: ${model!"{}"},
    layout: ${layout},
    localization: ${localizationData},
    shortcuts: ${shortcutsData}
};
</script>
</head>
<body>
<div class="uicore-page">
<h1>${pageTitle?html}</h1>
<p>${userName?html} | <a href="/logout">Sign out</a></p>
<div id="layout" data-layout-id="${layoutId?html}"></div>
</div>
<script type="text/javascript">
if (window.UICore) { UICore.renderViews(document.getElementById("layout"), UICoreConfig.model.views || [], UICoreConfig); }
</script>
</body>
</html>
