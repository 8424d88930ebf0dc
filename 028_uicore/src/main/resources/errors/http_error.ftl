<!DOCTYPE html>
<html lang="${locale}">
<head>
<meta charset="UTF-8">
<title>${localization["title"]?html} ${status?html}</title>
</head>
<body>
<div class="uicore-page">
<h1>${localization["title"]?html} ${status?html}<#if errorDisplayName?has_content>: ${errorDisplayName?html}</#if></h1>
<p>${localization["status"]?html}: <span id="status">${status?html}</span></p>
<#if requestURI?has_content><p>${localization["requestURI"]?html}: ${requestURI?html}</p></#if>
<#if reason?has_content><p>${localization["reason"]?html}: ${reason?html}</p></#if>
<#if stacktrace?has_content><pre>${stacktrace?html}</pre></#if>
<p><a href="/">${localization["back"]?html}</a></p>
</div>
</body>
</html>
