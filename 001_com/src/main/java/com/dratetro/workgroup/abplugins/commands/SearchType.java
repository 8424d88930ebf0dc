package com.dratetro.workgroup.abplugins.commands;

/**
 * Defines whether a search should be indexed or not 
 */
public enum SearchType {
    
    /**
     * FORCE_INDEXED and FORCE_NON_INDEXED set single bits 18 and 19. DEFAULT sets none.
     */
    DEFAULT(0x00000000),
    FORCE_INDEXED(0x00040000),
    FORCE_NON_INDEXED(0x00080000);
    
    private int flags;
    
    private SearchType(int flags) {
        this.flags = flags;
    }
    
    int getFlags() {
        return flags;
    }
}
