/*
 * Keeps one remote job's status URI and its latest JobStatusDTO snapshot, and sends control
 * requests for that job. The constructor calls update right away, which fetches the snapshot
 * through the overridable getJobStatusDTO (an HTTP GET on the status URI, parsed with JAXB).
 * delete, resubmit, cancel and changePriority each build a URL from getBaseURI plus the id in the
 * cached snapshot, then send an HTTP DELETE or a PUT with a small XML body. All four control calls
 * read this.status, so a snapshot must have been stored by at least one successful update before
 * any of them is called.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import com.dratetro.central.utility.StreamUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JobStatus {
    private static final Logger LOG = Logger.getLogger(JobInfo.class.toString());
    /**
     * Set once in the constructor; it is both the URL polled by update and the string that
     * getBaseURI cuts down to build the control URLs.
     */
    private String statusURI;

    public String getStatusURI() {
        return this.statusURI;
    }
    protected Object jobLock = new Object();
    /**
     * Latest snapshot, null until a fetch succeeds; its id is the job key in every control URL.
     */
    private JobStatusDTO status;
    
    /**
     * Override when needing to add other initialization during setting the status
     * @param status
     * @throws IllegalArgumentException
     */
    public void setStatus(JobStatusDTO status) {
        // Rejecting null means a stored snapshot is never replaced by nothing; update takes this
        // path only with a non-null result.
        if (status == null)
            throw new IllegalArgumentException("****** JobStatus setStatus input is null for URL : " + this.statusURI);

        this.status = status;
    }
    
    /**
     * Default implementation
     * @return JobStatusDTO
     */
    public JobStatusDTO getStatus() {
        return this.status;
    }
    
    
    /**
     * Any exception from update reaches the caller. If the fetch returns null instead, the object
     * is still built, with a null status.
     */
    public JobStatus(String statusURI) throws Exception {
        this.statusURI = statusURI;
        this.update();
    }

    public String getBaseURI() {
        if (!this.statusURI.startsWith("http://"))
            throw new IllegalArgumentException("Base URL is unknown : " + this.statusURI);
        int idx = this.statusURI.indexOf("/", 8);
        if (idx == -1) throw new IllegalArgumentException("Base URL is unknown : " + this.statusURI);
        // Keep "http://hostname:port/" plus the first path segment
        idx = this.statusURI.indexOf("/",idx+1);
        if (idx == -1) throw new IllegalArgumentException("Base URL is unknown : " + this.statusURI);
        return this.statusURI.substring(0,idx);
    }

    
    /**
     * A null result, for example XML that JAXB cannot parse, is not an exception: the cached
     * snapshot, if any, is forced to state "completed" and keeps its other fields. Real exceptions
     * are logged and rethrown unchanged.
     */
    public void update() throws Exception{
        try {
            JobStatusDTO js = this.getJobStatusDTO(this.statusURI);
            if (js != null)
            {
                this.setStatus(js);
            }
            else {
                LOG.severe("****** JobStatus failed to get on URL:" + this.statusURI );
                if (this.status != null) {
                    // Lowercase "completed" is written here; code comparing states must match this
                    // exact spelling.
                    this.status.setState("completed");
                }
                else {
                    LOG.severe("****** JobStatus status is null!!!!!!!");
                }
            }
        }
        catch (MalformedURLException e) {
            LOG.severe("MalformedURLException encountered in JobInfo.getInfo: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        catch (IOException e) {
            LOG.severe("IOException encountered in JobInfo.getInfo: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        catch (Exception e) {
            LOG.severe("Exception encountered in JobInfo.getInfo: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
           
    }
    
    /**
     * Default implementation; subclasses may override it
     * @return JobStatusDTO
     */
    protected JobStatusDTO getJobStatusDTO(String uri) throws Exception {
        // Returns null when JobStatusDTO.deserialize cannot parse the body, which update treats as
        // a failed fetch. Connection and read errors are thrown as IOException.
        URL statusURL = new URL(uri);
        InputStream responseStream = statusURL.openStream();
        String response = StreamUtilities.convertStreamToString(responseStream);
        responseStream.close();
        return JobStatusDTO.deserialize(response);
    }

    public boolean delete() {
        // Now call DELETE on job detail to kill the job
        HttpURLConnection httpURLConnection = null;
        URL jobURL = null;
        try {
            // Only MalformedURLException and IOException are caught. The IllegalArgumentException
            // from getBaseURI and a NullPointerException from a null status propagate to the
            // caller.
            jobURL = new URL(this.getBaseURI() + "/jobs/" + this.status.getId());
            LOG.log(Level.WARNING,"JobStatus delete for URL: " + jobURL.toString());
            URLConnection urlConnection = jobURL.openConnection();

            if (urlConnection instanceof HttpURLConnection) 
            {
                httpURLConnection = (HttpURLConnection) urlConnection;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("DELETE");
                httpURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                // getResponseCode is what sends the request; no body is ever written even though
                // output is enabled.
                int code = httpURLConnection.getResponseCode();
                LOG.log(Level.INFO, "RESPONSE code to DELETE: " + code);
                if (code >= 200 && code <= 204) 
                {
                    return true;				
                }
            }
            else
            {
                LOG.log(Level.SEVERE, "JobInfo.DELETE() cannot establish HTTP connection"); 
            }
        }
        catch (MalformedURLException e) {
            LOG.log(Level.SEVERE, "MalformedURLException encountered in JobInfo.DELETE, DELETE may not have been executed: " + e.getMessage(),e);
            return false;
        }
        catch (IOException e) {
            LOG.log(Level.SEVERE, "IOException encountered in JobInfo.DELETE, DELETE may not have been executed: " + e.getMessage(),e);
            return false;
        } 
        finally 
        {
            // Runs on every exit path, including the early return true, so the connection is
            // always released.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }	
        return false;
    }             
    /**
     * PUTs an XML body with state SUBMITTED to base + "/jobs/status/" + id. It returns true once
     * the response body has been read and logged, whatever that body says. It also returns true
     * when the connection is not HTTP, because that branch only logs.
     */
    public boolean resubmit() {
        String resubmitPayload = 
        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
        "<jobStatus>\n" +
        "  <state>SUBMITTED</state>\n" +
        "</jobStatus>";

        // Now call PUT on job status to change the job state
        HttpURLConnection httpURLConnection = null;
        URL jobURL = null;

        try {
            jobURL = new URL(this.getBaseURI() + "/jobs/status/" + this.status.getId());
            URLConnection urlConnection = jobURL.openConnection();

            if (urlConnection instanceof HttpURLConnection) {
                httpURLConnection = (HttpURLConnection) urlConnection;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("PUT");
                httpURLConnection.setRequestProperty("Content-Type","application/xml");
                // The header length and the written body both come from getBytes() in the default
                // charset, so they match. The payload is ASCII, so the byte count equals the
                // character count.
                httpURLConnection.setRequestProperty("Content-Length", "" + Integer.toString(resubmitPayload.getBytes().length));
                httpURLConnection.setRequestProperty("Content-Language", "en-US");
                httpURLConnection.setDoOutput(true);
                // Write the content of the request to the outputstream of the HTTP Connection.
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(resubmitPayload.getBytes());
                outputStream.flush();
                outputStream.close();
                // Read the response into a string so that it can be logged
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    // Response lines are joined with '\r' only to make the log text; the content
                    // is not checked.
                    response.append('\r');
                }
                rd.close();
                LOG.log(Level.INFO, "RESPONSE to RESUBMIT: " + response.toString());
            }
            else {
                LOG.log(Level.SEVERE, "JobInfo.resubmit() cannot establish HTTP connection");
            }
        }
        catch (MalformedURLException e) {
            LOG.warning("MalformedURLException encountered in JobInfo.resubmit, resubmission may not have been executed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            LOG.warning("IOException encountered in JobInfo.resubmit, resubmission may not have been executed: " + e.getMessage());
            e.printStackTrace();
            return false;
        } 
        finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } 

        return true;
    }        

    /**
     * This process submits a PUT request to the resource _/jobs/status/{id}_ with a state of CANCELLED in the request payload.
     * @return false if the request could not be sent
     */
    public boolean cancel() {
        // Same request shape and return rules as resubmit, with the body's state set to CANCELLED.
        String cancelPayload = 
        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
        "<jobStatus>\n" +
        "  <state>CANCELLED</state>\n" +
        "</jobStatus>";
        // Now call PUT on job status to change the job state
        HttpURLConnection httpURLConnection = null;
        URL jobURL = null;

        try {
            jobURL = new URL(this.getBaseURI() + "/jobs/status/" + this.status.getId());
            LOG.log(Level.WARNING,"JobInfo.cancel() Cancelling for URL: " + jobURL.toString());
            URLConnection urlConnection = jobURL.openConnection();

            if (urlConnection instanceof HttpURLConnection) {

                httpURLConnection = (HttpURLConnection) urlConnection;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("PUT");
                httpURLConnection.setRequestProperty("Content-Type","application/xml");
                httpURLConnection.setRequestProperty("Content-Length", "" + Integer.toString(cancelPayload.getBytes().length));
                httpURLConnection.setRequestProperty("Content-Language", "en-US");
                // Write the content of the request to the outputstream of the HTTP Connection.
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(cancelPayload.getBytes());
                outputStream.flush();
                outputStream.close();
                // Read the response into a string so that it can be logged
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                LOG.log(Level.INFO, "RESPONSE to CANCEL: " + response.toString());
            }
            else {
                LOG.log(Level.SEVERE, "JobInfo.cancel() cannot establish HTTP connection");
            }
        }
        catch (MalformedURLException e) {
            LOG.warning("MalformedURLException encountered in JobInfo.cancel, cancel may not have been executed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            LOG.warning("IOException encountered in JobInfo.cancel, cancel may not have been executed: " + e.getMessage());
            e.printStackTrace();
            return false;
        } 
        finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return true;
    }
    
    /**
     * This process submits a PUT request to the resource _/jobs/status/{id}_ 
     * @return false if the request could not be sent
     */
    public boolean changePriority(String priority) {
        // The match ignores case, so "high" gives 1 and "Low" gives 45. Any other text, including
        // an empty string, keeps 20. A null argument throws NullPointerException before any
        // request is sent.
        int newPriority = 20;		 //default
        if (priority.equalsIgnoreCase("HIGH"))
        {
            newPriority = 1;
        }else if (priority.equalsIgnoreCase("LOW"))
        {
            newPriority = 45;
        }
        LOG.info("Setting changePriority2 = " + priority + " newPriority=" +newPriority);
        return this.changePriorityEx(newPriority);
    }                
    
    /**
     * Sends an empty state element together with the priority; for 45 the body contains
     * "<priority>45</priority>". Its return rules are the same as cancel's.
     */
    private boolean changePriorityEx(int newPriority) {
        Integer p = new Integer(newPriority);
        String priorityPayload =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
            "<jobStatus>\n<state></state>" +
            "<priority>"+ p.toString() +"</priority>\n" +
            "</jobStatus>";
        // Now call PUT on job status to change the job state
        HttpURLConnection httpURLConnection = null;
        URL jobURL = null;

        try {
            jobURL = new URL(this.getBaseURI() + "/jobs/status/" + this.status.getId());
            LOG.log(Level.WARNING,"JobInfo.changePriority() Changing to " + p.toString() + " for URL: " + jobURL.toString());
            LOG.info("priority payload: " +priorityPayload);
            URLConnection urlConnection = jobURL.openConnection();

            if (urlConnection instanceof HttpURLConnection) {

                httpURLConnection = (HttpURLConnection) urlConnection;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("PUT");
                httpURLConnection.setRequestProperty("Content-Type","application/xml");
                httpURLConnection.setRequestProperty("Content-Length", "" + Integer.toString(priorityPayload.getBytes().length));
                httpURLConnection.setRequestProperty("Content-Language", "en-US");
                // Write the content of the request to the outputstream of the HTTP Connection.
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(priorityPayload.getBytes());
                outputStream.flush();
                outputStream.close();
                // Read the response into a string so that it can be logged
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                LOG.log(Level.INFO, "RESPONSE to changing priority: " + response.toString());
            }
            else {
                LOG.log(Level.SEVERE, "JobInfo.changePriority() cannot establish HTTP connection");
            }
        }
        catch (MalformedURLException e) {
            LOG.warning("MalformedURLException encountered in JobInfo.changePriority, changePriority may not have been executed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            LOG.warning("IOException encountered in JobInfo.changePriority, changePriority may not have been executed: " + e.getMessage());
            e.printStackTrace();
            return false;
        } 
        finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return true;
    }                
}
