<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${localization["sessionDeactivated.title"]?html}</title>
</head>
<body>
<div class="uicore-page">
<h1>${localization["sessionDeactivated.title"]?html}</h1>
<p id="status" data-status="${status}">${localization["sessionDeactivated.message"]?html}</p>
<p><a href="${loginUrl?html}">${localization["sessionDeactivated.login"]?html}</a></p>
</div>
</body>
</html>
