<#include "/include/imports.ftl">
<!DOCTYPE html>
<html lang="${locale}">
<head>
<meta charset="UTF-8">
<title>Inspect view ${viewType?html}</title>
<@importTags list=imports/>
<script type="text/javascript">
var UICoreConfig = {
    userName: "${userName?js_string}",
    locale: "${locale}",
    chromeframe: ${chromeframe},
    localization: ${localizationData},
    shortcuts: ${shortcutsData}
};
</script>
</head>
<body>
<div class="uicore-page">
<h1>View ${viewType?html}</h1>
<h2>Configuration</h2>
<table><#list viewConfig as p><tr><td>${p.key?html}</td><td>${(p.value!"")?html}</td></tr></#list></table>
<h2>Parameters</h2>
<table><#list paramerters as p><tr><td>${p.key?html}</td><td>${(p.value!"")?html}</td></tr></#list></table>
<h2>Views</h2>
<ul><#list views as v><li><a href="/inspectview/${v?url('UTF-8')}">${v?html}</a></li></#list></ul>
<div id="view"></div>
</div>
<script type="text/javascript">
if (window.UICore) { UICore.renderViews(document.getElementById("view"), [{type: "${viewType?js_string}"}], UICoreConfig); }
</script>
</body>
</html>
