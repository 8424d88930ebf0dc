package com.dratetro.workgroup.abplugins.mm;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvQueryMobs;
import com.dratetro.workgroup.abplugins.metadata.mobtoXML;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;

public class MMClient
{
    /**
     * Media Manager property file values which should be used for various calls
     */
    
    Properties props = new Properties();
    
    /**
     * Sent as the type= value in getStreamForHeadframe's checkout URL; the metadata request sends
     * no type, which is how the two requests differ.
     */
    private final static String HEADFRAME = "HeadFrame";

    /** get the ini properties from the specified server
     * 
     * @param hostname Hostname to connect to
     * @throws CommandFailedException Communications with the server failed
     */
    public int init(String hostname) throws CommandFailedException
    {
        try
        {
            // Only the host varies: the scheme, port 80 and the /omm/mm.ini path are fixed.
            URL iniUrl = new URL("http",hostname,80,"/omm/mm.ini"); 
            // Builds the JDK-internal sun.net.www connection class directly instead of going
            // through URL.openConnection as getInputStream does.
            HttpURLConnection conn = new sun.net.www.protocol.http.HttpURLConnection(iniUrl,hostname,80);
            
            // Returns error statuses such as 404 as a plain code, so a missing mm.ini reaches the
            // callers' 404 checks instead of ending up in the catch.
            int response = conn.getResponseCode();

            // Only a status below 300 loads the file. The code is returned either way so callers
            // can tell 404 (no mm.ini) from other failures, and when the load is skipped props
            // is left empty.
            Properties loaded = new Properties();
            if ( response < 300)
            {
                InputStream in = conn.getInputStream();
                loaded.load(in);
                in.close();
                conn.disconnect();
            }
            // Replacing props as a whole means keys loaded for an earlier host never carry over
            // into a request for the next one.
            props = loaded;

            return response;
        }
        catch (Exception e)
        {
            Object[] objects = { e };
            // A bad URL, failed connection or failed load all surface as CommunicationError, with
            // the cause as the message argument.
            throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationError", objects);
        }
    }

    /**
     * Maps the server to one of two version strings: 404 gives AB, a 1 to 299 status reads Version
     * from mm.ini, and anything else fails.
     */
    public String getWGVersion(final String hostname) throws CommandFailedException
    {
        try
        {
            String retval;
            int resp = init(hostname);

            // no mm.ini on the server
            if( resp == 404 )
            {
                return Client.AB;
            }
            else  if (resp > 0 && resp < 300 )
            {
                retval = props.getProperty("Version");
                // Only an exact "5.0" counts as AB; any other Version, for example "4.5", is
                // reported as MM "4.0".
                if( retval.equals(Client.AB))
                {
                    retval = Client.AB;
                }
                else
                {
                    retval = Client.MM;
                }
                
                return retval;
            }
            else
            {
                // Other statuses, such as 500, throw CommunicationErrorNoArg, which the catch
                // below then rewraps.
                Object[] objects = new Object[0];
                throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationErrorNoArg", objects);
            }
        }
        catch (CommandFailedException e)
        {
            Object[] objects = { e };
            // Callers therefore get CommunicationError whether init failed or the status was bad,
            // with the inner exception kept as the argument.
            throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationError", objects);
        }
    }

    
    /** Gets a generic I/O stream for a given URL
     *
     * @param handlerURL the URL of the servlet handler
     * @return InputStream to read the response from the servlet
     * @throws  CommandFailedException Communications with the server failed
     */    
    private InputStream getInputStream(final String hostname, final String handlerURL) throws CommandFailedException
    {    
        try
        {
            URL url = new URL(handlerURL);
            // Status 300 or above becomes BadServerResponse with the code. That exception is
            // thrown inside this try, so the catch below rewraps it as CommunicationError.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            
            int code = conn.getResponseCode();
            
            if ( code >= 300 )
            {
                Object[] objects = { new Integer(code) };
                throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.BadServerResponse",objects);
            }
            
            conn.getContentLength();
            
            // The caller owns the returned stream and must close it; parseIStoString does this for
            // the text requests.
            return conn.getInputStream();
        }
        catch (Exception e)
        {
            Object[] objects = { e };
            throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationError", objects);
        }
    }

    /** Gets an i/o stream for metadata (asset) at the given server.
     *
     * @return InputStream to read back the metadata
     *
     * @throws CommandFailedException
     */
    public InputStream getStreamForMetadata(final String hostname, final String id) throws CommandFailedException
    {
        init(hostname);

        String checkoutURL = "http://" + hostname + props.getProperty("CheckOutICS");
        // Unlike usernames, the id is not URL-encoded.
        String handlerURL = checkoutURL + "UID=" + id;

        return getInputStream(hostname, handlerURL);
    }
    
    public InputStream getStreamForHeadframe(final String hostname, final String id) throws CommandFailedException
    {
        init(hostname);

        String checkoutURL = "http://" + hostname + props.getProperty("CheckOutICS");
        // Same checkout URL as getStreamForMetadata, with &type=HeadFrame added to ask for the
        // headframe.
        String handlerURL = checkoutURL + "UID=" + id + "&type=" + MMClient.HEADFRAME ;
        
        return getInputStream(hostname,handlerURL);
    }  


    /** Helper function to read a string from an input stream
     * 
     * @param in The input stream to read
     * @return A String containing the contents of the input stream
     * @throws CommandFailedException the stream could not be read
     */
    public static String parseIStoString(InputStream in) throws CommandFailedException
    {
        StringBuffer sb = new StringBuffer();
        String line;
        
        try
        {
            // A null stream fails inside the try, so the catch rewraps it in the
            // ParsingStringsFromMM message rather than passing InvalidInputParameters through.
            if (in == null)
            {
                String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
                Log.writeError(errorStr);
                throw new CommandFailedException(errorStr);
            }
            
            InputStreamReader isReader = new InputStreamReader(in, "UTF-8");
            BufferedReader   buffReader = new BufferedReader(isReader);
    
            // readLine drops line terminators, so a body "a\tb\nc" comes back as "a\tbc" and tab
            // splitting still works across lines.
            while ( (line = buffReader.readLine()) != null )
            {
                sb.append(line);
            }
        }
        catch (Exception e)
    	{ 
    		Object[] objects = {};
    		// The cause is formatted into the ParsingStringsFromMM text, and that text is then
    		// used as the message of the thrown exception.
    		throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), 
    				  InterplayLegacyLocalization.getInstance().formatMessage("com.dratetro.workgroup.abplugins.exception.ParsingStringsFromMM",new Object[] { e }),objects);
    	}
        finally
        {
            try
            {
                // Always runs and ignores every failure, including the NullPointerException from
                // closing a null stream.
                in.close();
            }
            catch (Exception e) {}
        }

        return sb.toString();
    }

    /** getCatalogs
     *
     * @param hostname Server to get Media Manager catalogs from
     * @param username UserName to request the catalogs
     * @throws CommandFailedException Communications with the server failed
     */
    public String[] getCatalogs(final String hostname, final String username) throws CommandFailedException
    {
        init(hostname);

        String getCatURL = "http://" + hostname + props.getProperty("GetCatalogsICS");
        // The username is form-encoded, so "j doe" is sent as UserName=j+doe.
        String handlerURL = getCatURL + "UserName=" + encodeParam(username);

        String catalogsStr = parseIStoString(getInputStream(hostname, handlerURL));
        // A body "News\tSports" gives {"News", "Sports"}; an empty body gives one empty string,
        // and trailing empty fields are dropped by split.
        return catalogsStr.split("\t");
    }
    
    /**
     * @param hostname MM hostname
     * @param username UserName
     * @return workspace names
     * @throws CommandFailedException Communications with the server failed
     */
    public String[] getWorkspaces(final String hostname, final String username) throws CommandFailedException
    {
        init(hostname);

        // Unlike the catalog key, this key can be absent, in which case getProperty returns null.
        String getWSProp = props.getProperty("GetVolumesFromMMICS");
        String[] workspaceArray = new String[0];
        
        /**
         * if props.getProperty doesn't have GetVolumesFromMMICS, it returns null
         */
        if( getWSProp != null )
        {
            String getWSURL = "http://" + hostname + getWSProp;
            String handlerURL = getWSURL + "UserName=" + encodeParam(username);
   
            String wsStr = parseIStoString(getInputStream(hostname, handlerURL));
            workspaceArray = wsStr.split("\t");
            
            return workspaceArray;
        }
        else
        {
            Object[] objects = { };
            
            // An mm.ini without GetVolumesFromMMICS makes this request impossible, so it fails
            // with its own message key instead of building a URL.
            throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.GetVolumesFromMMAPIDoesNotExist", objects);
        }

    }

    /**
     * Encodes with URLEncoder's form rules in UTF-8; any failure becomes CommunicationError.
     */
    private static String encodeParam(String value) throws CommandFailedException
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (Exception e)
        {
            Object[] objects = { e };
            throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationError", objects);
        }
    }

    /**
     * Wraps whatever the mob query appends to nc inside an XML header and an <mm version="3.0">
     * root element.
     */
    private String nodeToXML(final DbNode node) throws OperationVetoException, CommandFailedException
    {
        mobtoXML nc = new mobtoXML();
        AvQueryMobs qm = new AvQueryMobs();

        nc.append("<?xml version=\"1.0\" standalone=\"no\"?>\n<mm version=\"3.0\">\n");
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        // Queries the node's project by the node's name, passing nc so the query's output lands
        // between the opening and closing tags.
        qm.Query(project, node.getName(), nc);
        nc.append("</mm>");

        String xml = nc.toString();

        Log.writeDebug("xml=" + xml);

        return xml;
    }

    /**
     * Used twice in checkin: as the extension of the temporary binary file and as the name of the
     * parameter that carries it.
     */
    private String getMetadataType(DbNode node) throws CommandFailedException
    {
        return AvCommand.getSystemProperty(node, "MetadataType");
    }

    /**
     * Reuses one checkout command so the id set once applies to both runs. The first run uses the
     * command's default type, and the second run, after setType("jpg"), writes the headframe.
     */
    private void getBinaries(DbNode node, String binary, String headframe) throws CommandFailedException, OperationVetoException
    {
        AvCheckoutCmd abcheckout = new AvCheckoutCmd();

        abcheckout.setId(node.getName());
        abcheckout.setOutputFile(binary);
        abcheckout.execute(null, JXDKUtilities.getProjectNode(node));

        abcheckout.setType("jpg");
        abcheckout.setOutputFile(headframe);
        abcheckout.execute(null, JXDKUtilities.getProjectNode(node));
    }

    /**
     * Posts the node's XML, binary and headframe, plus username, container and UID, to handlerURL.
     * It returns true on success and throws on every failure, so it never returns false.
     */
    private boolean checkin(String hostname, String handlerURL, DbNode node, String containerName, String containerValue) throws CommandFailedException
    {
        // Checked before the try, so this error reaches the caller as InvalidInputParameters
        // without the CommunicationError rewrap.
        if (hostname == null || handlerURL == null || node == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            Log.writeError(errorStr);
            throw new CommandFailedException(errorStr);
        }
        String tmpAAFFilePath = null;
        String tmpHeadframeFilePath = null;
        try
        {
            Log.writeDebug("Checking into Media Manager url=" + handlerURL);
            URL url = new URL(handlerURL);
            String username = AvUtil.getUserName(node);
            String xml = nodeToXML(node);
            
            String threadid = Thread.currentThread().getName().toString();
            // Temporary files go in the working directory and are named node, thread name and
            // extension: node N1 on thread main with MetadataType bin gives N1-main.bin and
            // N1-main.jpg, which keeps concurrent threads checking in the same node apart.
            tmpAAFFilePath = node.getName() + "-" + threadid + "." + getMetadataType(node);
            tmpHeadframeFilePath = node.getName() + "-" + threadid + ".jpg";
            getBinaries(node,tmpAAFFilePath,tmpHeadframeFilePath);
            // Each value is added as a request parameter: username and container value
            // form-encoded, UID as is, the XML as text under the file name abc.xml, and the two
            // temporary files attached.
            ClientHttpRequest conn = new ClientHttpRequest(url);
            conn.setParameter("username", URLEncoder.encode(username, "UTF-8"));
            conn.setParameter(containerName, URLEncoder.encode(containerValue, "UTF-8"));
            conn.setParameter("UID", node.getName());
            conn.setParameter("AAFXML", "abc.xml", xml);
            conn.setParameter(getMetadataType(node), new File(tmpAAFFilePath));
            conn.setParameter("headFrame", new File(tmpHeadframeFilePath));
            int code = conn.postWithResponseCode();
            Log.writeDebug("return code = " + code);
            // A status of zero or less, or of 300 or more, is treated as failure; the
            // BadServerResponse thrown here is caught below and rewrapped.
            if (code <= 0 || code >= 300)
            {
                Object[] objects =
                { new Integer(code) };
                throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.BadServerResponse", objects);
            }
        }
        catch (Exception e)
        {
            // Logs every failure before rewrapping it as CommunicationError, so BadServerResponse
            // and encoding errors reach the caller the same way.
            Log.write(e);
            Object[] objects =
            { e };
            throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationError", objects);
        }
        finally
        {
            // The paths are set before getBinaries runs, so the files are deleted whether the
            // checkout, the post or nothing failed; deleting a file that was never written has no
            // effect.
            if (tmpAAFFilePath != null)
            {
                new File(tmpAAFFilePath).delete();
            }
            if (tmpHeadframeFilePath != null)
            {
                new File(tmpHeadframeFilePath).delete();
            }
        }
        
        return true;
    }
    
    public boolean checkintoCatalog(final String hostname, final String catalog, final DbNode node) throws OperationVetoException,
            CommandFailedException
    {
        init(hostname);

        String checkinCatalogURL;
        try
        {
            checkinCatalogURL = "http://" + hostname + props.getProperty("CheckInICS");
        }
        catch (Exception e)
        {
            Object[] objects =
            { e };
            throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationError", objects);
        }

        // The catalog name is sent in the "catalogname" parameter, while checkintoWorkspace sends
        // "workspacename" to the same CheckInICS handler.
        return checkin(hostname, checkinCatalogURL, node, "catalogname", catalog);
    }

    public boolean checkintoWorkspace(final String hostname, final String workspace, final DbNode node) throws OperationVetoException,
            CommandFailedException
    {
        init(hostname);

        String checkinCatalogURL;
        try
        {
            checkinCatalogURL = "http://" + hostname + props.getProperty("CheckInICS");
        }
        catch (Exception e)
        {
            Object[] objects =
            { e };
            throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationError", objects);
        }

        return checkin(hostname, checkinCatalogURL, node, "workspacename", workspace);
    }

    /** getTMServerName
    *
    * getTMServerName uses the ICS GetTMHostNameICS API
    *
    * @param hostname Server to get the TM server name from
    *
    * @throws CommandFailedException Communications with the server failed
    *
    */
   public String getTMServerName(final String hostname) throws CommandFailedException
   {
       try
       {
    	   String retval;
    	   String getTMProp;
    	   int resp = init(hostname);

           // no mm.ini on the server
           if( resp == 404 )
           {
        	   // Returns null rather than failing both when the server has no mm.ini and when it
        	   // reports Version "5.0".
        	   return null;
           }
           else if (resp <= 0 || resp >= 300)
           {
               Object[] objects = new Object[0];
               throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationErrorNoArg", objects);
           }
           else
           {
        	   // version 5.0 has no TM server name
        	   retval = props.getProperty("Version");
        	   // Only an exact "5.0" skips the lookup; any other Version needs GetTMHostNameICS to
        	   // be present in mm.ini.
        	   if( retval.equals(Client.AB))
        	   {
        		   return null;
        	   }
        	   else
        	   {
	     	       getTMProp = props.getProperty("GetTMHostNameICS");
	     	       
	     	       if( getTMProp == null )
	               {
	                   Object[] objects = { };
	                   
	                   throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.GetTMHostNameICSAPIDoesNotExist", objects);
	               }
	     	       
	               // No query parameters are added, so the property value is used as the whole
	               // path, and the response text, with line breaks removed, is the server name.
	               String getTMURL = "http://" + hostname + getTMProp;
	               return parseIStoString(getInputStream(hostname, getTMURL));
        	   }
           }
       }
       catch (CommandFailedException e)
       {
           Object[] objects = { e };
           // Every CommandFailedException from this method, including the missing-key case,
           // reaches the caller rewrapped as CommunicationError.
           throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CommunicationError", objects);
       }
   }

}
