<#include "/include/imports.ftl">
<!DOCTYPE html>
<html lang="${locale}">
<head>
<meta charset="UTF-8">
<title>${localizationMap["title"]?html}</title>
<@importTags list=imports/>
</head>
<body>
<div class="uicore-page">
<h1>${localizationMap["title"]?html}</h1>
<#if hasError><p class="uicore-error" id="changePasswordError">${changePasswordError?html}</p></#if>
<form id="changePasswordForm" method="post" action="/changepassword/changepassword.html">
<p><label for="name">${localizationMap["username"]?html}</label> <input type="text" id="name" name="name" value="${(username!"")?html}"></p>
<p><label for="password">${localizationMap["password"]?html}</label> <input type="password" id="password" name="password"></p>
<p><label for="newpassword">${localizationMap["newpassword"]?html}</label> <input type="password" id="newpassword" name="newpassword"></p>
<input type="hidden" name="redirect" value="${redirect?html}">
<p><input type="submit" value="${localizationMap["submit"]?html}"></p>
</form>
</div>
</body>
</html>
