package com.dratetro.workgroup.license.service.consumer;

import com.dratetro.workgroup.remoting.command.ICommand;
import com.dratetro.workgroup.remoting.command.ICommandable;

/**
 * Remote type of the license service, found by LicenseServiceClient. The service runs
 * LicenseRequestCommands and answers each with the list of tokens it decided on.
 */
public interface IAsyncLicenseService extends ICommandable<ICommand<Object>, Object>
{
}
