/*
 * Declares a pool of agents. init sizes it, kill or returnToWraith shrinks it, chooseFromAnon
 * draws agents from it, and agentCount with the totals queries counts it.
 */
package ext;

import java.util.Collection;

import xmodel.project.rt.comp.Agent;
import xmodel.project.rt.comp.CAgent;

public interface ClVector
{
	
	void kill(int numToKill);
	Collection<? extends CAgent> chooseFromAnon(int num, Object... constructorArgs);
	void setSlots(String... slotNamesForTotals);
	void setAnon(Object... constructorArgsForTotals);
	void returnToWraith(int numToReturn, String... wraithNames);
	void init(int size, Object... slotDefaults);
    String retrieveWraith();
    Integer agentCount();
    Integer totals(Object... params);
    Integer agentTotals(Object... params);
    Integer wraithTotals(Object... params);
    Collection<? extends Agent> agents();
}
