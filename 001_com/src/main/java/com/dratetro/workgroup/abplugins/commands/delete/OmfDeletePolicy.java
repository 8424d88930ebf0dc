/*
 * Builds a regular expression over file names for each media policy. MXF_ONLY matches names ending
 * in .mxf, and OMF_ONLY matches .omf plus, optionally, AIFC or WAVE audio. MXF_AND_OMF returns
 * null.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.Collection;

public enum OmfDeletePolicy
{
  MXF_ONLY()
  {
    String getFilterExpression(Collection<String> selectedResolutions) {
      return "\\.mxf$";
    }
  }
  ,

  OMF_ONLY()
  {
    String getFilterExpression(Collection<String> selectedResolutions)
    {
      // Resolutions are matched by the exact strings AIFC and WAVE. With both present the result
      // is (\.omf$|\.aif$|\.wav$), with only WAVE it is (\.omf$|\.wav$), and with null or neither
      // it is plain \.omf$ without parentheses.
      StringBuilder buf = new StringBuilder("\\.omf$");

      if (selectedResolutions != null) {
        boolean aifcSelected = false;
        boolean waveSelected = false;
        if (selectedResolutions.contains(OmfDeletePolicy.OMF_TYPE_AIFC_RESOLUTION)) {
          aifcSelected = true;
        }
        if (selectedResolutions.contains(OmfDeletePolicy.OMF_TYPE_WAVE_RESOLUTION)) {
          waveSelected = true;
        }
        if (aifcSelected | waveSelected) {
          buf.insert(0, "(");
        }
        if (aifcSelected) {
          buf.append("|");
          buf.append("\\.aif$");
        }
        if (waveSelected) {
          buf.append("|");
          buf.append("\\.wav$");
        }
        if (aifcSelected | waveSelected) {
          buf.append(")");
        }
      }
      return buf.toString();
    }
  }
  ,

  MXF_AND_OMF()
  {
    String getFilterExpression(Collection<String> selectedResolutions) {
      return null;
    }
  }
  ;

  private static final String OMF_TYPE_AIFC_EXTENSION = "\\.aif$";
  private static final String OMF_TYPE_WAVE_EXTENSION = "\\.wav$";
  private static final String OMF_TYPE_AIFC_RESOLUTION = "AIFC";
  private static final String OMF_TYPE_WAVE_RESOLUTION = "WAVE";

  abstract String getFilterExpression(Collection<String> selectedResolutions);
}
