<!DOCTYPE html>
<html lang="${locale}">
<head>
<meta charset="UTF-8">
<title>${localizationMap["onfirstlogon.title"]?html}</title>
</head>
<body>
<div class="uicore-page">
<h1>${localizationMap["onfirstlogon.title"]?html}, ${username?html}</h1>
<p>${localizationMap["onfirstlogon.message"]?html}</p>
<p><a id="continue" href="${redirect?html}">${localizationMap["onfirstlogon.continue"]?html}</a></p>
</div>
</body>
</html>
