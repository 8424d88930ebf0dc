<!DOCTYPE html>
<html lang="${locale}">
<head>
<meta charset="UTF-8">
<title>${pageTitle?html}</title>
<#if headerTemplate?has_content><#include headerTemplate></#if>
</head>
<body>
<div class="uicore-page">
<#if bodyTemplate?has_content><#include bodyTemplate><#else>
<h1>${localizationMap["login.title"]?html}</h1>
<#if logout><p>${localizationMap["login.logout"]?html}</p></#if>
<#if mustLogout><p class="uicore-error">${localizationMap["login.mustLogout"]?html}</p></#if>
<#if hasError><p class="uicore-error" id="loginError" data-error="${loginError?html}">${loginErrorMessage?html}</p></#if>
<form id="loginForm" method="post" action="/login/login.html">
<p><label for="name">${localizationMap["login.username"]?html}</label> <input type="text" id="name" name="name" value="${username?html}"></p>
<p><label for="password">${localizationMap["login.password"]?html}</label> <input type="password" id="password" name="password"></p>
<input type="hidden" name="redirect" value="${redirect?html}">
<input type="hidden" name="hash" id="hash" value="">
<p><input type="submit" value="${localizationMap["login.submit"]?html}"></p>
</form>
<script type="text/javascript">document.getElementById("hash").value = window.location.hash;</script>
</#if>
</div>
</body>
</html>
