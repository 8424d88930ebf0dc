/* UI core client: views register a renderer by type; the page renders the views of its layout model. */
var UICore = {
    renderers: {},
    registerView: function (type, render) {
        this.renderers[type] = render;
    },
    renderViews: function (container, views, config) {
        for (var i = 0; i < views.length; i++) {
            var el = document.createElement("div");
            el.className = "uicore-view";
            el.setAttribute("data-view-type", views[i].type);
            container.appendChild(el);
            var render = this.renderers[views[i].type];
            if (render) {
                render(el, views[i], config);
            } else {
                el.textContent = "View not available: " + views[i].type;
            }
        }
    }
};
