UICore.registerView("uicore-welcome", function (el, view, config) {
    el.textContent = "Welcome, " + config.userName;
});
