/*
 * Exposes a user's background processes as a JSON REST API. run creates and starts a process from
 * a registered class name, update, cancel, retry and remove act on one process, and list and clean
 * work across all of the caller's processes. Each single-process endpoint resolves the ID through
 * findProcessById, which limits access to the calling user's processes, and buildProcessItem
 * builds each response body from the process's current state. Per-request context maps are merged
 * into the process context, and for cancel, retry and remove the caller's UserInfo replaces the
 * one stored on a UserProcess before the manager acts.
 */
package com.dratetro.central.services.process.rest;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.process.AbstractProcess;
import com.dratetro.central.services.process.ProcessState;
import com.dratetro.central.services.process.UserProcess;
import com.dratetro.central.services.process.criteria.AllUserProcesses;
import com.dratetro.central.services.process.registry.UserProcessRegistry;
import com.dratetro.central.services.process.rest.marshal.DTO;
import com.dratetro.central.services.rest.resource.inject.ServiceComponent;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/process/user")
@Produces(MediaType.APPLICATION_JSON + "; version=1.0")
public class UserProcessResource {

    private static final Logger LOG = Logger.getLogger(UserProcessResource.class.getName());

    @ServiceComponent("com.dratetro.central.services.process.registry.UserProcessRegistry")
    protected UserProcessRegistry registry;

    /**
     * Used only by run, to build the Location URI of the new process.
     */
    @Context
    protected UriInfo uriInfo;


    @POST
    @Path("/trigger/run/{class}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response run(@PathParam("class") String className, UserInfo userInfo, Map context) {
        try {
            AbstractProcess process = registry.createProcess(className, userInfo);
            process.getContext().putAll(context);
            process.getManager().run();

            DTO.ProcessItem processItem = buildProcessItem(process);

            // For the ID abc, the Location is the base URI plus /process/user/instance/abc, which
            // getProcess serves.
            URI uri = uriInfo.getBaseUriBuilder()
                    .path("/process/user/instance/{id}")
                    .build(process.getId());
            return Response.created(uri).entity(processItem).build();
        } catch (ClassNotFoundException e) {
            LOG.log(Level.INFO, "Process was not created due to missing class definition", e);
            return buildNotFound();
        } catch (Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
            return buildError();
        }
    }

    @POST
    @Path("/trigger/update/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response update(@PathParam("id") String id, UserInfo userInfo, Map map) {
        AbstractProcess process = findProcessById(id, userInfo);
        if (process == null) {
            return buildNotFound();
        }
        // Unlike cancel and retry, update merges no context and does not replace the stored
        // UserInfo; the map goes to the process itself.
        process.update(map);
        return Response.ok(buildProcessItem(process)).build();
    }

    @POST
    @Path("/trigger/cancel/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response cancel(@PathParam("id") String id, UserInfo userInfo, Map context) {
        AbstractProcess process = findProcessById(id, userInfo);
        if (process == null) {
            return buildNotFound();
        } else {
            // Context and UserInfo are updated before cancel, so the manager acts with the
            // caller's latest data.
            process.getContext().putAll(context);
            updateUserInfo(process, userInfo);
            process.getManager().cancel();
        }
        return Response.ok(buildProcessItem(process)).build();
    }

    @POST
    @Path("/trigger/retry/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response retry(@PathParam("id") String id, UserInfo userInfo, Map context) {
        AbstractProcess process = findProcessById(id, userInfo);
        if (process == null) {
            return buildNotFound();
        } else {
            process.getContext().putAll(context);
            updateUserInfo(process, userInfo);
            process.getManager().retry();
        }
        return Response.ok(buildProcessItem(process)).build();
    }

    @POST
    @Path("/trigger/remove/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response remove(@PathParam("id") String id, UserInfo userInfo, Map context) {
        AbstractProcess process = findProcessById(id, userInfo);
        if (process == null) {
            return buildNotFound();
        } else {
            process.getContext().putAll(context);
            updateUserInfo(process, userInfo);

            DTO.Remove removed = new DTO.Remove();
            // The response carries only the manager's remove result, not a process item.
            removed.successful = process.getManager().remove();
            return Response.ok(removed).build();
        }
    }

    @GET
    @Path("/instance/{id}")
    public Response getProcess(@PathParam("id") String id, UserInfo userInfo) {
        AbstractProcess process = findProcessById(id, userInfo);
        if (process == null) {
            return buildNotFound();
        }
        DTO.ProcessItem processItem = buildProcessItem(process);
        return Response.ok(processItem).build();
    }

    @GET
    @Path("/list")
    public Response get(UserInfo userInfo) {
        // The user name comes from the session, so only the caller's own processes are listed.
        String userName = userInfo.getUserSession().getUserName();
        List<AbstractProcess> processes = registry.findProcesses(new AllUserProcesses(userName));

        DTO.ProcessListResponse response = new DTO.ProcessListResponse();
        for (AbstractProcess process : processes) {
            DTO.ProcessItem processItem = buildProcessItem(process);
            response.processes.add(processItem);
        }

        // max-age 0 together with no-cache makes clients revalidate, so they are not shown a stale
        // list of changing process states.
        CacheControl cc = new CacheControl();
        cc.setMaxAge(0);
        cc.setNoCache(true);
        return Response.ok(response).cacheControl(cc).build();
    }

    @POST
    @Path("/list/clean")
    public Response removeInactive(UserInfo userInfo) {
        String userName = userInfo.getUserSession().getUserName();
        List<AbstractProcess> processes = registry.findProcesses(new AllUserProcesses(userName));

        // Only cancelled, failed and completed processes are removed, and processes in any other
        // state stay; each removal goes through the process manager.
        for (AbstractProcess process : processes) {
            if (process.getState() == ProcessState.CANCELLED || process.getState() == ProcessState.FAILED
                    || process.getState() == ProcessState.COMPLETED) {
                process.getManager().remove();
            }
        }
        return Response.ok().build();
    }

    /**
     * stateName holds the enum constant name and stateString holds its getTitle text.
     */
    private DTO.ProcessItem buildProcessItem(AbstractProcess process) {
        DTO.ProcessItem processItem = new DTO.ProcessItem();
        processItem.id = process.getId();
        processItem.stateName = process.getState().name();
        processItem.stateString = process.getState().getTitle();
        processItem.title = process.getName();
        processItem.progress = process.getProgress();
        processItem.group = process.getGroup();
        processItem.context = process.getContext();
        processItem.type = process.getType();
        processItem.message = process.getMessage();
        processItem.priority = process.getPriority();
        processItem.ranking = process.getRanking();
        processItem.parentId = process.getParentId();
        processItem.createdAt = process.getCreatedAt();
        return processItem;
    }

    /**
     * Returns the process only if it exists and AllUserProcesses for the session's user name
     * matches it; otherwise it throws NOT_FOUND, which JAX-RS turns into a 404 response.
     */
    private AbstractProcess findProcessById(String id, UserInfo userInfo) throws WebApplicationException {
        AbstractProcess process = registry.getProcess(id);
        // Another user's process is not found, as the list leaves it out.
        if (process == null || !new AllUserProcesses(userInfo.getUserSession().getUserName()).matches(process)) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
        return process;
    }

    private void updateUserInfo(AbstractProcess process, UserInfo userInfo) {
        // Only UserProcess instances carry UserInfo, so other AbstractProcess kinds are left
        // unchanged.
        if (process instanceof UserProcess) {
            ((UserProcess) process).setUserInfo(userInfo);
        }
    }

    private Response buildError() {
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * A bare 404 with no body, used for unknown class names and missing processes.
     */
    private Response buildNotFound() {
        return Response.status(Response.Status.NOT_FOUND).build();
    }
}
