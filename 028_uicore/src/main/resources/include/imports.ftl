<#-- the stylesheets and scripts of a page, in the order the import collector gives -->
<#macro importTags list>
<#list list as i>
<#assign src = i.fullPath + (i.fingerprint?? && !i.forceReload)?string("?v=" + (i.fingerprint!""), "")>
<#if i.type == "css"><link rel="stylesheet" type="text/css" href="${src}">
<#elseif i.type == "less"><link rel="stylesheet/less" type="text/css" href="${src}">
<#else><script type="text/javascript" src="${src}"></script>
</#if>
</#list>
</#macro>
