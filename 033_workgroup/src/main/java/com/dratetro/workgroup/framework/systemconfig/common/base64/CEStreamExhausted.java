package com.dratetro.workgroup.framework.systemconfig.common.base64;

import java.io.IOException;

/**
 * This class extends IOException and signals that a stream has been exhausted.
 * 
 */
public class CEStreamExhausted extends IOException
{
        private static final long serialVersionUID = -6682747173596090932L;
}
