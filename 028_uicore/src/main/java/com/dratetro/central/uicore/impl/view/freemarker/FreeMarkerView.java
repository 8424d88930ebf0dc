/*
 * Renders a loaded FreeMarker template with the model's map into the servlet response writer.
 */
package com.dratetro.central.uicore.impl.view.freemarker;

import com.dratetro.central.uicore.impl.mvc.Model;
import com.dratetro.central.uicore.impl.mvc.View;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class FreeMarkerView implements View {

    private static final String DEFAULT_ENCODING = "UTF-8";
    private final Template template;

    public FreeMarkerView(Template template) {
        this.template = template;
    }

    @Override
    public final void render(Model model, HttpServletResponse resp) throws IOException {
        try {
            // The encoding is set before getWriter, because the writer's charset is fixed once it
            // is obtained.
            resp.setCharacterEncoding(DEFAULT_ENCODING);
            this.template.process(model.getMap(), resp.getWriter());
        } catch (TemplateException e) {
            // Template errors are wrapped to fit View.render's signature.
            throw new IOException(e.getMessage(), e);
        }
    }
}
