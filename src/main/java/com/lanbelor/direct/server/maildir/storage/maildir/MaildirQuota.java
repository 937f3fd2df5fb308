package com.lanbelor.direct.server.maildir.storage.maildir;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the usage and limits of the resources of a Maildir quota root.
 */
public final class MaildirQuota {

	/**
	 * One named resource of the quota root. Its usage and limit are changed in place by the
	 * setters below, so a Resource held by a caller sees later updates.
	 */
	public static final class Resource {
		public final String name;
		public long limit;
		public long usage;
		
		public Resource(String name, long usage, long limit) {
			this.name = name;
			this.usage = usage;
			this.limit = limit;
		}
	}
	
	public final String quotaRoot;
	
	/**
	 * The resources known for this quota root, by name. The exact limits and
	 * usages are contained in the Resource objects.
	 */
	public final Map<String, Resource> resources = Collections.synchronizedMap(
			new HashMap<>() );
	
	public MaildirQuota(String quotaRoot) {
		this.quotaRoot = quotaRoot;
	}
	
	/**
	 * Get the usage of a resource.
	 * 
	 * @param resource The name of the resource.
	 * @return The current usage for the resource or 0 if the resource is not
	 * known.
	 */
	public long getResourceUsage(String resource) {
		// An unknown resource reads as 0, the same as a known resource with zero usage.
		Resource res = resources.get(resource);
		if ( res == null ) return 0;
		return res.usage;
	}
	
	/**
	 * Get the limit of a resource.
	 * 
	 * @param resource The name of the resource.
	 * @return The current limit for the resource or 0 if the resource is not
	 * known.
	 */
	public long getResourceLimit(String resource) {
		Resource res = resources.get(resource);
		if ( res == null ) return 0;
		return res.limit;
	}
	
	/**
	 * A new name is stored with limit 0. For a known name only the usage changes and the limit is
	 * kept.
	 */
	public synchronized void setResourceUsage(String name, long usage) {
		if ( !resources.containsKey(name) ) {
			Resource res = new Resource(name, usage, 0);
			resources.put(name, res);
		} else {
			Resource res = resources.get(name);
			res.usage = usage;
		}
	}
	
	/**
	 * A new name is stored with usage 0. For a known name only the limit changes and the usage is
	 * kept.
	 */
	public synchronized void setResourceLimit(String name, long limit) {
		if ( !resources.containsKey(name) ) {
			Resource res = new Resource(name, 0, limit);
			resources.put(name, res);
		} else {
			Resource res = resources.get(name);
			res.limit = limit;
		}
	}
}
