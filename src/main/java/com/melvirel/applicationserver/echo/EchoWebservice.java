/*
 * Stateless session bean published as a payload-mode web service that hands each request payload
 * back unchanged. Each call runs in a container-managed transaction (REQUIRED), so a transaction
 * is active while invoke reads organization and user values from the transaction synchronization
 * registry through getValue. It also asks the session context for the caller principal and a role
 * check before returning.
 */
package com.melvirel.applicationserver.echo;

import java.security.Principal;

import javax.annotation.Resource;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceProvider;

/**
 * Simple echo webservice.
 */
@Stateless
@LocalBean
@ServiceMode(value = Service.Mode.PAYLOAD)
@WebServiceProvider(serviceName = "WebService", portName = "WebService")
@TransactionManagement(TransactionManagementType.CONTAINER) 
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class EchoWebservice implements Provider<DOMSource>
{
	/** Defines the transaction synchronisation registry. */
	@Resource
	private TransactionSynchronizationRegistry transactionSynchronizationRegistry;
	
	/** Defines the session context. */
	@Resource
	private SessionContext sessionContext;
	
	@Override
	public DOMSource invoke(DOMSource request)
	{
		// A missing key and a failed lookup both come back from getValue as null.
		String organizationName = getValue(transactionSynchronizationRegistry, "com.melvirel.organization.name");
		String organizationId = getValue(transactionSynchronizationRegistry, "com.melvirel.organization.id");
		// A missing id becomes 0, and "42" becomes 42; a non-numeric string makes Integer.valueOf
		// throw NumberFormatException out of invoke.
		int orgId = organizationId == null ? 0 : Integer.valueOf(organizationId);
		String userName = getValue(transactionSynchronizationRegistry, "com.melvirel.user.name");
		String userDisplayName = getValue(transactionSynchronizationRegistry, "com.melvirel.user.displayname");
		
		Principal caller = sessionContext.getCallerPrincipal();
		// The role checked is the caller's own principal name, not a fixed role name.
		boolean isAdmin = sessionContext.isCallerInRole(caller.getName());
		
		// The same DOMSource object is returned, so the response payload is the request payload.
		return request;
	}
	
	/**
	 * Returns the value with the given key. 
	 * 
	 * @param transactionSynchronizationRegistry
	 * 			The transaction synchronization contains the attributes.
	 * @param key
	 * 			The attribute name.
	 * @return	The toString() value of the attribute, or null if not found.
	 */
	private static String getValue(TransactionSynchronizationRegistry transactionSynchronizationRegistry, String key)
	{
		try
		{
			// The registry resource is read by key within the current transaction.
			Object value = transactionSynchronizationRegistry.getResource(key);
			return value == null ? null : value.toString();
		}
		catch (Exception e)
		{
			// Any exception, such as a registry that cannot be read, gives null, the same result
			// as an absent key.
			return null;
		}
	}
}
