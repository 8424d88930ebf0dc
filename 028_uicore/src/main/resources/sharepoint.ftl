<#include "/include/imports.ftl">
<!DOCTYPE html>
<html lang="${locale}">
<head>
<meta charset="UTF-8">
<title>${viewType?html}</title>
<@importTags list=imports/>
<script type="text/javascript">
var UICoreConfig = {
    userName: "${userName?js_string}",
    locale: "${locale}",
    embedded: true,
    viewConfig: {<#list viewConfig as p>"${p.key?js_string}": "${(p.value!"")?js_string}"<#if p_has_next>, </#if></#list>},
    localization: ${localizationData},
    shortcuts: ${shortcutsData}
};
</script>
</head>
<body>
<div id="view" data-view-type="${viewType?html}"></div>
<script type="text/javascript">
if (window.UICore) { UICore.renderViews(document.getElementById("view"), [{type: "${viewType?js_string}"}], UICoreConfig); }
</script>
</body>
</html>
