/*
 * Records what ReadShotListCommand saw so that UpdateShotlistCommand can later write back: the
 * shotlist mob id, the local AAF that was read, the server modification time at read and a
 * signature of the segments.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

public final class UpdateToken {

  private final PlatformFile file;
  private final Instant modificationTime;
  private final String mobId;
  private final ShotlistSignature shotlistSignature;
  
  /**
   * Mob id, file and time are required; the signature is not checked and may be null.
   */
  UpdateToken( final String mobId, final PlatformFile file, final Instant modificationTime, final ShotlistSignature shotlistSignature ) {
    if ( mobId == null ) {
      throw new NullPointerException( "mobId" );
    }
    if ( file == null ) {
      throw new NullPointerException( "file" );
    }
    if ( modificationTime == null ) {
      throw new NullPointerException( "modificationTime" ); 
    }
    
    this.mobId = mobId;
    this.file = file;
    this.modificationTime = modificationTime;
    this.shotlistSignature = shotlistSignature;
  }

  public String getMobId() {
    return this.mobId;
  }

  PlatformFile getFile() {
    return this.file;
  }
  
  ShotlistSignature getSignature() {
    return this.shotlistSignature;
  }

  public Instant getModificationTime() {
    return this.modificationTime;
  }
}
