/*
 * Navigates and edits a tree of nodes held in a shared Core, using three trace chains: a fixed
 * prefix (fix), a path below it that con() extends and uncon() cuts back (con), and a view below
 * that (see) which getFirst()/getNext() walk at a given level. accession() looks up the matching
 * nodes and caches them, and looks again only after the core's state has moved; accessSet()
 * creates missing nodes before any write. Recursive walks over sign 56 concepts and sign 57
 * connections build results in other associations by mirroring the same con()/uncon() calls, while
 * Domain carries the rule-driven operations. Each association counts itself in core.observation
 * and registers as an Observer once its fix node resolves.
 */
package Sav.Processor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

public class Association implements Cloneable, Observer 
{
	
   /**
    * Store shared with every association built on it through the Core constructor or clone(); its
    * observation counter tracks how many of them are live.
    */
   Core core;
   /**
    * Default level for getFirst/getNext/get and for the overloads that do not take an explicit
    * level; setCategory() resets it to 57.
    */
   int category = 57;
   /**
    * Default sense that has(), get() and the Domain overloads pass on; setSense() resets it to 62.
    */
   int sense = 62;
   /**
    * Default for the nonWriteThrough flag of clear, getPower, getBy, getInstance and similar
    * overloads.
    */
   boolean absolute = false;
   /**
    * Fixed path from the core root, with an empty head element so an empty chain has next == null;
    * fixTraceEnd points at its last element so fix() can append without walking the chain.
    */
   Trace fixTrace = new Trace(), fixTraceEnd = fixTrace;
   /**
    * Node for fixTrace, cached by accession() and dropped by update() and noteClear().
    */
   Node fixNode;
   /**
    * Path below the fix node; the con() overloads append at conTraceEnd, and uncon() cuts back to
    * a saved end.
    */
   Trace conTrace = new Trace(), conTraceEnd = conTrace;
   Node conNode;
   /**
    * View below the con node; an empty chain means the con node itself is the view, and
    * getFirst()/getNext() enumerate below seeNode.
    */
   Trace seeTrace = new Trace();
   Node seeNode;
   /**
    * Iteration cursor: curTrace is the current concept's path relative to the con node, and
    * curNode its node when known; con() with no argument enters it.
    */
   Trace curTrace;
   Node curNode;
   /**
    * Saved conTraceEnd and seeTrace for each con() step; every push and pop touches both stacks
    * together, so they always have the same depth.
    */
   Stack conRoute = new Stack();
   Stack seeRoute = new Stack();
   /**
    * Value of core.state at the last lookup; -1 makes accession() look again, and every change to
    * the con or see path sets it back to -1.
    */
   long state = -1;

   public Association()
   {
		// Each constructor bumps core.observation once; finalize() decrements it and ends the core
		// when the count reaches zero.
		core = new Core();
	  	core.observation ++;
   }
  
    
   
   public Association(Core core)
   {
	   // Shares the given core, so writes made through either association land in the same store.
	   this.core = core;
	   core.observation ++;
   }  
   
   public Association(File file) throws IOException
   {
   		this(file, true);
   }

   
   public Association(File file, boolean modifiable) throws IOException
   {
   		// Uses the path exactly as given, without the ".ass" extension that init() adds to names
   		// without a dot.
   		core = new Core(file.getPath(), modifiable);
	   	core.observation ++;
   }

   
   public Association(String directory, String filename) throws IOException
   {
   		init(directory, filename, true);
   }

   
   public Association(String directory, String filename, boolean modifiable) throws IOException
   {
	   init(directory, filename, modifiable);
   }


   public Association(String pathname) throws IOException
   {
   		this(pathname, true);
   }

   
   public Association(String pathname, boolean modifiable) throws IOException
   {
		// Splits at the last '/', so "dir/sub/name" gives directory "dir/sub" and filename "name";
		// a path without '/' is passed with a null directory, and backslashes are not treated as
		// separators here.
		int i = pathname.lastIndexOf('/');
		
	   	String directory, filename;
		if (i >= 0)
		{
			directory = pathname.substring(0, i);
			filename = pathname.substring(i+1);
		} 
		else
		{
			directory = null;
			filename = pathname;
		}
		
		init(directory, filename, modifiable);
   }

   
   public boolean absolutizeClass() throws IOException
   {
   	   	// Every mutating entry point begins with this check on the core it writes to, and throws
   	   	// SecurityException rather than returning false.
   	   	if (!this.core.modifiable)
   	   	{
	   		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   	   	
	   	boolean modification;
	   	// Domain performs the rewrite; true selects the absolutizing form, and normalizeClass()
	   	// passes false to the same method.
	   	Domain domain = new Domain(this);
	   	modification = domain.absolutizeClass(true);
	   	return modification;
   }

   
   public boolean absolutizeClass(Association conventionsAsso) throws IOException
   {
	   // The short overloads fill the missing arguments from the conventions association's own
	   // category and sense.
	   return this.absolutizeClass(conventionsAsso, conventionsAsso.category, conventionsAsso.sense);
   }

   
   public boolean absolutizeClass(Association conventionsAsso, int category) throws IOException
   {
	   return this.absolutizeClass(conventionsAsso, category, conventionsAsso.sense);
   }

   
   public boolean absolutizeClass(Association conventionsAsso, int category, int sense) throws IOException
   {   
   		if (!this.core.modifiable)
   		{
	   		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
   		boolean modification;
	   	Domain domain = new Domain(this, conventionsAsso);
	   	modification = domain.absolutizeClass(true, category, sense);
	   	return modification;
   }

   
   // Like accession(), but creates the fix and con nodes when they are missing
   void accessSet() throws IOException
   {   
	   	// accession() resolves whatever already exists; the creation steps below run only when the
	   	// see node is still missing.
	   	this.accession();
	
		if (seeNode == null)
		{
			if (fixNode == null)
			{
				// setTrace is the creating counterpart of getTrace; accession() only looks nodes
				// up.
				fixNode = core.node.setTrace(fixTrace);
			}
			
			if (conNode == null)
			{
				conNode = fixNode.setTrace(conTrace);
			}
			
			// seeNode is filled only when the see trace is empty; a non-empty see trace leaves it
			// null, so writers address the see place from conNode themselves.
			if (seeTrace.next == null)
			{
				seeNode = conNode;
			}
		}
   }

   
   // Resolves the fix, con and see nodes; false when the addressed place does not exist
   boolean accession() throws IOException
   {   
	   	// A cached see node means the whole path resolved earlier; update(), noteClear() and the
	   	// path changers null it when it may be stale.
	   	if (seeNode != null) 
		{
	   		return true;
		}
	   
		// Lookups are skipped while state still equals core.state, so a failed lookup is not
		// repeated until the core changes or state is reset to -1.
		if (state == core.state)
		{
			return false;
		}
		
		state = core.state;
		
		if (fixNode == null)
		{
			fixNode = core.node.getTrace(fixTrace);
			
			if (fixNode == null)
			{
				return false;
			}
			
			// Registration happens only when the fix node is first resolved, so update() can drop
			// the cached nodes after later core changes.
			core.addObserver(this);
		}
		
		if (conNode == null)
		{
			conNode = fixNode.getTrace(conTrace);
			
			if (conNode == null)
			{
				return false;
			}
				
			// A con node whose deploy() returns 0 counts as missing, and the see node below is
			// tested the same way.
			if (conNode.deploy() == 0)
			{
				return false;
			}
		}
		
		if (seeNode == null)
		{
			seeNode = conNode.getTrace(seeTrace);
			
			if (seeNode == null)
			{
				return false;
			}
				
			if (seeNode.deploy() == 0)
			{
				return false;
			}
		}
		
		return true;
   }

   
   public boolean appendClassMean(Concept expressionCont) throws IOException
   {
   		return this.appendClassMean(expressionCont, false, false, null);
   }

   
   public boolean appendClassMean(Concept expressionCont, boolean sightIn) throws IOException
   {
	   	return this.appendClassMean(expressionCont, sightIn, false, null);
   }

   
   public boolean appendClassMean(Concept expressionCont, boolean sightIn, boolean nonRepeat) throws IOException
   {
	   	return this.appendClassMean(expressionCont, sightIn, nonRepeat, null);
   }

   
   public boolean appendClassMean(Concept expressionCont, boolean sightIn, boolean nonRepeat, Association nutrition) throws IOException
   {
	   	if (!this.core.modifiable)
	   	{
		   	throw new SecurityException("\nNon-modifiable file " + core.path);
		}
	   	
	   	boolean modification = false;
		Concept concept;
		
		// memory is handed to PN.controlMemory once per loop pass, together with the associations
		// in use.
		Long1 memory = PN.initMemory();
		
		// Each level 56 concept is entered in turn; nutrition, when given, follows the same
		// con()/uncon() path so its marks land at matching places.
		for (concept = getFirst(56); concept != null; concept = getNext(56))
		{
		   	// With nonRepeat, the expression itself is skipped at the top level; appendClassMean1
		   	// applies the same test at deeper levels.
		   	if ((nonRepeat) && (concept.equals(expressionCont)))
		   	{
			   	continue;
		   	}
			
			this.con();
			
			if (nutrition != null)
			{
				nutrition.con(concept);
			}
			
			modification |= this.appendClassMean1(expressionCont, sightIn, nonRepeat, nutrition);
		   
			this.uncon();
		   
			if (nutrition != null)
			{
				nutrition.uncon();
			}
			
		   	PN.controlMemory(memory, this, nutrition);
	   }
	   
	   return modification;
   }

   
   boolean appendClassMean1(Concept expressionCont, boolean sightIn, boolean nonRepeat, Association nutrition) throws IOException
   {
	   	// found records that expressionCont already appears below this place, so it is not linked a
	   	// second time.
	   	boolean modification = false, found = false;
	   	Concept concept;
		
		Long1 memory = PN.initMemory();
		// Children under sign 57 are handled before this place is linked; a child equal to the
		// expression sets found instead of being entered.
		if (this.hasConnect(57))
		{
			this.con(57);
			
			for (concept = getFirst(56); concept != null; concept = getNext(56))
			{
				   if ((nonRepeat) && (concept.equals(expressionCont)))                   
				   {
				   		if (nutrition != null)
				   		{
				   			// nutrition marks the place where the expression was already present
				   			// below.
				   			nutrition.setConcept();
						}
				   		
					   	found = true;
				   	}
				   else
				   {
					   	this.con();
					   	
						if (nutrition != null)
						{
							// nutrition mirrors both steps, 57 and then the concept, and
							// uncon().uncon() below undoes both.
							nutrition.con(57).con(concept);
						}
				   
				   		modification |= this.appendClassMean1(expressionCont, sightIn, nonRepeat, nutrition);
					   
				   		this.uncon();
				   
				   		if (nutrition != null)
						{
				   			nutrition.uncon().uncon();
						}
				   }
			   
				   PN.controlMemory(memory, this, nutrition);
			   }
			   
			   this.uncon();
	   	}
		
	   	// Only a place that is itself a concept is linked: it gets a sign 57 connection to
	   	// expressionCont unless found, e.g. a concept A with no children gets A -57-> expression
	   	// and the call returns true.
	   	if (this.hasConcept())
	   	{
			if (!found)
			{
				this.setConnect(57, expressionCont);
				
				if (nutrition != null)
				{
					nutrition.setConcept();
				}
				
				modification = true;
			}
		   
			// With sightIn, the place's own concept mark is cleared after linking, whether or not
			// a link was added.
			if (sightIn)
			{
				this.clearConcept();
			}
	   	}
	   return modification;
   }

   
   public Association clear() throws IOException
   {   
   	if (!this.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
	   if (this.accession())
	   {
		   // Removes the con node's sign; noteClear() then drops cached nodes that the removal may
		   // have emptied.
		   conNode.clearSign();
		   this.noteClear();
	   }
	   
	   return this;
   }

   
   public Association clear(int level) throws IOException
   {
     return this.clear(level, absolute);
   }

   
   public Association clear(int level, boolean nonWriteThrough) throws IOException
   {   
   	if (!this.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
	   // Level-based removal is delegated to Domain; this method adds only the modifiable check.
	   Domain domain = new Domain(this);
     domain.clear(level, nonWriteThrough);
	   return this;   
   }
   

   public Association clear(Association conventionsAsso) throws IOException
   {
	   return this.clear(conventionsAsso, conventionsAsso.category, conventionsAsso.sense, conventionsAsso.absolute);
   }

   
   public Association clear(Association conventionsAsso, int level) throws IOException
   {
	   return this.clear(conventionsAsso, level, conventionsAsso.sense, conventionsAsso.absolute);
   }

   
   public Association clear(Association conventionsAsso, int level, int revert) throws IOException 
   {
	   return this.clear(conventionsAsso, level, revert, conventionsAsso.absolute);
   }

   
   public Association clear(Association conventionsAsso, int level, int revert, boolean nonWriteThrough) throws IOException
   {   
   	if (!this.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
   	Domain domain = new Domain(this, conventionsAsso);
	   domain.clear(level, revert, nonWriteThrough);
	   return this;
   }

   
   public Association clear(Concept conventionsCont) throws IOException
   {   
   	if (!this.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
   	Node conceptNode;
	   	
	   if (this.accession())
	   {
		   // Looks up the concept below the con node at level 57; when clearing leaves its node
		   // with count 0, the trace entry itself is removed from the con node.
		   conceptNode = conNode.getTrace(conventionsCont.identifier, 57);
		   
		   if (conceptNode != null)
		   {
			   if (conceptNode.clearConcept())
			   {
				  if (conceptNode.count == 0)
				  {
					 conNode.clearTrace(conventionsCont.identifier);
				  }
				  
				  this.noteClear();
			   }
		   }
	   }
	   
	   return this;
   }

   
   public Association clear(String name) throws IOException
   {
   		return this.clear(new Concept(name));
   }

   
   public boolean clearConcept() throws IOException    
   {   
   	if (!this.core.modifiable)
   	{
  		throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
	 if (this.accession())
	 {
		 // noteClear() runs only when a mark was actually removed, so the cached nodes survive a
		 // call that changes nothing.
		 if (conNode.clearConcept())
		 {
			  this.noteClear();
			  return true;
		 }
	 }
	 
	 return false;
   }

   
   public boolean clearConnect() throws IOException
   {   
   	if (!this.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   
   	if (this.accession())
	{
		if (conNode.clearConnectNode())
		{
			this.noteClear();
			return true;
		}
	}	
	
	return false;
   }

   
   public boolean clearConnect(int sign) throws IOException     
   {
   		if (!this.core.modifiable)
   	   	{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   	   	
   	   	// testConnect throws for a sign outside the PN connection bounds before anything is looked
   	   	// up.
   	   	testConnect(sign);
   	    
	   	if (this.accession())
	   	{
		   	if (conNode.clearConnectNode(sign))
		   	{
			   	this.noteClear();
			   	return true;
		   	}
	   	}
		   	
	   	return false;
   }

   
   public boolean clearConnect(int sign, Association cluster) throws IOException
   {
	   return this.clearConnect(sign, cluster, cluster.category, cluster.sense, cluster.absolute);
   }

   
   public boolean clearConnect(int sign, Association cluster, int category) throws IOException
   {
	   return this.clearConnect(sign, cluster, category, cluster.sense, cluster.absolute);
   }

   
   public boolean clearConnect(int sign, Association cluster, int category, int revert) throws IOException
   {
	   return this.clearConnect(sign, cluster, category, revert, cluster.absolute);
   }

   
   public boolean clearConnect(int sign, Association cluster, int category, int revert, boolean nonWriteThrough) throws IOException 
   {   
   		if (!this.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
   		testConnect(sign);
   		
   		Association link;
	   	
	   	// cluster.has() both checks that the cluster exists and resolves its seeNode, which
	   	// clearConnectNode reads below.
	   	if (!cluster.has())
	   	{
		  return false;
	   	}
	   	
	   	// A cluster that does not overlap this place is used directly; an overlapping one (depends
	   	// >= 0) is replaced by a detached copy from get().
	   	if (this.depends(cluster) < 0)
	   	{
		  link = cluster;
	   	}
	   	else
	   	{
		  link = cluster.get();
	   	}
	   
	   	if (this.accession())
	   	{
		  if (conNode.clearConnectNode(sign, link.seeTrace, link.seeNode, category, revert, nonWriteThrough))
		  {
			 this.noteClear();
			 return true;
		  }
	   	}	   
	   
	   	return false;
   }

   
   public boolean clearConnect(int sign, Concept link) throws IOException
   {   
	   	if (!this.core.modifiable)
	   	{
		   	throw new SecurityException("\nNon-modifiable file " + core.path);
		}
	   	
	   	testConnect(sign);
						
	   	if (this.accession())
	   	{
		   	// The concept is passed by identifier only, with no node, category or revert, and with
		   	// nonWriteThrough set.
		   	if (conNode.clearConnectNode(sign, link.identifier, null, 0, 0, true))
		   	{
			   	this.noteClear();
			   	return true;
			}
	   	}
		
	   	return false;
   }

   
   public boolean clearConnect(int sign, String name) throws IOException
   {
   		return this.clearConnect(sign, new Concept(name));
   }
   
   
   public void clearConnect(PList clusterPList) throws IOException
   {   
   		if (!this.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
   		if (!this.has())
   		{
	  		return;
		}
   		
   		// testDependence swaps overlapping elements for copies and sets clusterPList.commonType
   		// before any removal.
   		testDependence(clusterPList);
   		
   		Association organCluster;
   		Trace branch;
   		
   		Long1 memory = PN.initMemory();
   		for (organCluster = (Association) clusterPList.getFirst(); clusterPList.hasCurrent(); organCluster = (Association) clusterPList.getNext())
	   	{
		   	for (branch = clusterPList.getTypes(); branch != null; branch = branch.next)
		   	{
			   	int sign = branch.sign;

			   	// A null element removes the whole connection for each of its signs; a non-null
			   	// one removes only the links to it.
			   	if (organCluster == null)
			 	{
			 		this.clearConnect(sign);
			 	}
			   	else
			 	{
			 		this.clearConnect(sign, organCluster);
			 	}
			   	
				PN.controlMemory(memory, this, organCluster, clusterPList);
		   	}
	   	}
   }
   
   
   public boolean clearConnection(int sign,  PList organ) throws IOException
   {
	   return this.clearConnection(sign, absolute, organ);
   }

   
   public boolean clearConnection(int sign, boolean nonWriteThrough, PList organ) throws IOException 
   {
        if (!this.core.modifiable)
        {
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   	
        // Overlapping elements of organ are replaced by copies before Domain removes the
        // connections.
        testDependence(organ);
        
        Domain domain = new Domain(this);
        return domain.clearConnection(sign, nonWriteThrough, organ);
   }
   
   
   public boolean clearConnection(Association conventionsAsso, int sign, int revert, PList organ) throws IOException
   {
	   return this.clearConnection(conventionsAsso, sign, revert, conventionsAsso.absolute, organ);
   }

   
   public boolean clearConnection(Association conventionsAsso, int sign, int revert, boolean nonWriteThrough, PList organ) throws IOException
   {   
   	if (!this.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
   	testDependence(conventionsAsso, organ);
   	
   	Domain domain = new Domain(this, conventionsAsso);
	   return domain.clearConnection(sign, revert, nonWriteThrough, organ);
   }

 
   public boolean clearConnection(Association conventionsAsso, int sign, PList organ) throws IOException
   {
	   return this.clearConnection(conventionsAsso, sign, conventionsAsso.sense, conventionsAsso.absolute, organ);
   }
   
 
   public boolean clearConnection(Association conventionsAsso, PList organ) throws IOException
   {
	   return this.clearConnection(conventionsAsso, conventionsAsso.category, conventionsAsso.sense, conventionsAsso.absolute, organ);   
   }

   
   public boolean clearConnection(PList organ) throws IOException
   {
  	   return this.clearConnection(this.category, this.absolute, organ);
   }

 
   /**
    * super.clone() is shallow. The fix and con traces are rebuilt so the copy can con() and
    * uncon() without touching this chain. The route stacks are cloned as stacks; the con ends in
    * them are moved onto the copy's con chain, while the see traces are shared.
    */
   public Object clone() 
   {
        Association copy = null;
        
        try 
        {
        	// The cast relies on Cloneable; the steps below give the copy its own chains and
        	// routes.
        	copy = (Association) super.clone();
        } 
        catch (CloneNotSupportedException e) 
        {
        	e.printStackTrace();
        }
        
        copy.fixTrace = new Trace();
        // insert's result becomes the chain end, as it does in con().
        copy.fixTraceEnd = copy.fixTrace.insert(this.fixTrace);
        
        copy.conTrace = new Trace();
        copy.conTraceEnd = copy.conTrace.insert(this.conTrace);
        
        copy.conRoute = (Stack)this.conRoute.clone();
        copy.seeRoute = (Stack)this.seeRoute.clone();
        
        // Each con end kept in the route is moved to the same place in the copy's con chain.
        for (int i = 0; i < copy.conRoute.size(); i++)
        {
        	Trace end = copy.conTrace;
        	// Walks both chains in step from the head until this chain reaches the saved end by
        	// identity; the element at the same count in the copy's chain takes its place.
        	for (Trace trace = this.conTrace; trace != this.conRoute.get(i); trace = trace.next)
        	{
        		end = end.next;
        	}
        	copy.conRoute.set(i, end);
        }
        
        // Only a copy whose fix node is already resolved is registered here; otherwise accession()
        // registers it on first resolution.
        if (copy.fixNode != null)
     	{
        	core.addObserver(copy);
     	}
        
        // The copy counts as one more live association, so finalize() on either one leaves the
        // core open.
        core.observation++;
        
        return copy;
   }

   
   public void close() throws IOException 
   {
     core.close();
   }

   
   public Association con()
   {   
	   // Without a current concept from getFirst, getNext or get(Concept) there is nothing to
	   // enter, and the position stays unchanged.
	   if (curTrace == null)
	   {
		   	return this;
	   }

	   Trace trace1 = new Trace();
	   Trace trace2 = new Trace();
	    // Saved before the chain grows, so uncon() can cut back to exactly this point.
	    conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		conTraceEnd = conTraceEnd.insert(curTrace);
		// curNode, when known, is the entered node, so no lookup is needed for the new con node.
		conNode = curNode;
		
		// If the see trace matches curTrace and leaves a remainder in trace1, that remainder,
		// normalized, becomes the view below the entered concept; otherwise the view resets to the
		// entered node itself.
		if (seeTrace.equals(curTrace, trace1, trace2) && (trace1.next != null))
		{
		
			seeTrace = new Trace(); 
			seeTrace.next = trace1.next;
			Concept.normal(seeTrace);
		}
		else
		{
		
			seeTrace = new Trace(0); 
			seeNode = conNode;
		}
		// The cursor is consumed; a getNext() that follows without a new getFirst() returns null.
		curTrace = null;
		curNode = null;
	   return this;
   }

   
   public Association con(int sign)
   {
	   testConnect(sign);
	
	   conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		conTraceEnd.next = new Trace(sign);
		conTraceEnd = conTraceEnd.next;
		
		// A see trace that starts with this same sign (57 or below) keeps only its remainder, e.g.
		// a view [sign, x] becomes [x]; any other view resets to empty.
		if ((sign <= 57) && (seeTrace.next != null) && (seeTrace.next.sign == sign))
		{   
			Trace rest = seeTrace.next.next;
			seeTrace = new Trace();
			seeTrace.next = rest;
			Concept.normal(seeTrace); 
		}
		else 
		{
			seeTrace = new Trace(0);
		}
		
		// No lookup happens here; the reset state makes the next accession() resolve the new path.
		conNode = null;
	    seeNode = null;
		state = -1;
		curTrace = null;
		curNode = null;
		return this;
   }

   public Association con(Concept link) 
   {
	   if (link == null)
	   {
	    return this;
	   }
	   // When link's identifier is the very object held in curTrace, con() is used so the cached
	   // curNode is reused.
	   if (link.identifier == curTrace)
	   {
	     return this.con();
	   }
	   this.con(link.identifier);
	   return this;   
   }

   void con(Trace link)
   {   
	   Trace trace1 = new Trace();
	   Trace trace2 = new Trace();
		conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		conTraceEnd = conTraceEnd.insert(link);
		curTrace = null;
		curNode = null;
	   	// An empty link keeps the cached nodes and state; only the routes record the step, so
	   	// uncon() still balances.
	   	if (link.next == null)
	   	{
	    	return;
	   	}
	   
		// Same view handling as con(): a remainder of the see trace beyond link becomes the new
		// view.
		if (seeTrace.equals(link, trace1, trace2) && (trace1.next != null))
		{
			seeTrace = new Trace();
			seeTrace.next = trace1.next;
			Concept.normal(seeTrace);
		}
		else
		{
			seeTrace = new Trace(0);
	   	}
		
		conNode = null;
		seeNode = null;
		state = -1;
	}

   
   public Association con(String name)
   {
   		return this.con(new Concept(name));
   }

   
   PList createAssList(PList clusterPList)
   {
	   PList theResult = new PList();
	   Association link;
	   Trace branch;
	   
	   link = (Association) clusterPList.getFirst();   
	   while (clusterPList.hasCurrent())
	   {
		   branch = clusterPList.getTypes();
		   // Each element gets a new, empty association under the same types, so callers receive a
		   // list of the usual shape when this place does not exist.
		   link = new Association();
		   theResult.add(branch, link);
		   link = (Association) clusterPList.getNext();
	   }
	   
	   return theResult;
   }

   
   // Creates and stores the next free generated concept after the last existing one
   public Concept createNewConcept() throws IOException
   {
	   Trace savedCurTrace, savedSeeTrace, trace;
	   Node savedCurNode, savedSeeNode;
	   Concept concept;
		
	   // see(53) and getLast() overwrite the view and cursor fields, so they are saved here and
	   // restored below.
	   savedCurTrace = this.curTrace;
	   savedCurNode = this.curNode;
	   savedSeeTrace = this.seeTrace;
	   savedSeeNode = this.seeNode;
	   this.see(53);
	   concept = this.getLast(56);
	   
	   // With no concept there yet, the search starts from a fresh [53, -1] trace.
	   if (concept == null)
	   {
			trace = new Trace();
			trace.next = new Trace(53);
		   	trace.next.next = new Trace(-1);
	   }
	   else
	   {
			trace = concept.identifier; 
	   }
	   
	   // accessSet() makes sure the con node exists, since the loop and the write below read
	   // conNode.
	   this.accessSet();
	   
	   // Each pass clones the candidate and steps its first element with increase(31), until
	   // getTrace finds no node at level 56 for it.
	   do 
	   {
		   trace = (Trace) trace.clone();  
		   trace.next.increase(31);
		} 
		while (conNode.getTrace(trace,56) != null);
		
		// noteSet() runs only when setConcept() reports a new mark.
		if (conNode.setTrace(trace).setConcept())
		{
			this.noteSet();
		}
		
	   	this.curTrace = savedCurTrace;
		this.curNode = savedCurNode;
		this.seeTrace = savedSeeTrace;
		this.seeNode =  savedSeeNode;
		
		// The returned trace starts with an element of the restored see trace's sign, followed by
		// that see trace and then the new trace.
		Trace typeTrace = new Trace(this.seeTrace.sign);
		typeTrace.insert(this.seeTrace).insert(trace);
		concept = new Concept(typeTrace);
		return concept;    
   }

   
   public Concept defClass() throws IOException
   {   
   	   	Concept concept;
	   	Trace trace;
	   	Node node;
	   	
	   	trace = null;
		
	   	if (this.accession())
	   	{
		   	node = seeNode.seekClassDefnNode();
		   	
		   	if (node != null)
		   	{	   	
		    	trace = node.defTrace(conNode);
			}
	   	}
		
	   	if (trace == null)
	   	{
		   	return null;
		}
		
	   	concept = new Concept(trace);
		
	   	return concept;
   }

   
   public PList defCon()
   {   
        PList parts = new PList();
		Trace trace1, connectHead, connectEnd;   
		
		trace1 = conTrace;
	   	connectHead = new Trace();
	   	connectEnd = connectHead;
	   	
	   	while (trace1.next != null)
	   	{
			trace1 = trace1.next;
			if (trace1.sign > 57)
			{
		   		parts.add(new Concept(connectHead));
		   		parts.add(new Connecter(trace1.sign));
		   		connectHead = new Trace();
		   		connectEnd = connectHead;
		   
		   	}
			else
			{
		   		connectEnd.next = new Trace(trace1.sign);
		   		connectEnd = connectEnd.next;
		   	}
	   	}
	   
	   	parts.add(new Concept(connectHead));
	
		
		return parts;
   }

   
   public Concept defSee()
   {
   	Concept concept;
   	
   	concept = new Concept(seeTrace);
   	
   	return concept;
   }

   
   // Like createNewConcept(), but without storing the new concept
   public Concept defineNewConcept() throws IOException
   {   
	   	Trace savedCurTrace, savedSeeTrace, trace;
	   	Node savedCurNode, savedSeeNode;
	   	Concept concept;
	
	   	savedCurTrace = this.curTrace;
	   	savedCurNode = this.curNode;
	   	savedSeeTrace = this.seeTrace;
	   	savedSeeNode = this.seeNode;
	   	this.see(53);
			
		concept = this.getLast(56);
	   	
		if (concept == null)
		{
			trace = new Trace();
			trace.next = new Trace(53);
			trace.next.next = new Trace(-1);
		}
		else
		{
			trace = concept.identifier;
		}
	   
		// Without an existing place there is no con node to check against, so a single step is
		// applied with no collision loop.
		if (this.accession())
	   	{
			do  
			{
				trace = (Trace) trace.clone();
				trace.next.increase(31);
			} 
			while (conNode.getTrace(trace,56) != null);
	   	}
		else
		{
			trace = (Trace)trace.clone();
			trace.next.increase(31);
	   	}  
		
	   	this.curTrace = savedCurTrace;  
		this.curNode = savedCurNode;
		this.seeTrace = savedSeeTrace;
		this.seeNode = savedSeeNode;
		Trace typeTrace = new Trace(this.seeTrace.sign);
		typeTrace.insert(this.seeTrace).insert(trace);
	   	concept = new Concept(typeTrace);
	   	
	   	return concept;
   }

   
   public boolean delete() throws IOException
   {
     	return core.delete();
   }

   
   // -1 when unrelated, 0 when both address the same place, 1 or 2 when one path extends the other
   int depends(Association link)
   {   
   	Trace dBranch1 = new Trace();
	   	Trace dBranch2 = new Trace();
	   	Trace dBranch3 = new Trace();
	  	Trace dBranch4 = new Trace();
	   	int theResult;
	 
	   	// Associations on different cores count as related only when both cores report the same
	   	// absolute path.
	   	if (this.core != link.core)
	   	{
			String path1, path2;
		   
			path1 = getAbsolutePath();
			path2 = link.getAbsolutePath();
		   
			if ((path1 == null) || (path2 == null))
			{
			   return -1;
			}
		   
			if (!path1.equals(path2))
			{
			   return -1;
			}
	   	}
	   
	   	// Compares full paths from the root, fix chain followed by con chain on each side,
	   	// normalized first.
	   	dBranch1.insert(this.fixTrace).insert(this.conTrace);
	   	dBranch2.insert(link.fixTrace).insert(link.conTrace);
	   	Concept.normal(dBranch1);
	   	Concept.normal(dBranch2);
	   
	   	if (dBranch1.equals(dBranch2, dBranch3, dBranch4))
	   	{
	   		// Callers treat 1 and 2 alike (they test > 0 or >= 0), so for them only the overlap
	   		// matters.
	   		if (dBranch3.next == dBranch4.next)
		   	{
		   		theResult = 0;
		   	}
		   	else if (dBranch4.next != null)
		   	{
		   		theResult = 1;
		   	}
		   	else
		   	{
		   		theResult = 2;
	     	}
	   	}
		else 
		{
		   	theResult = -1;
		}
	
	   	return theResult;
   }

   
   protected void finalize() throws IOException
   {
  	   	// The last association on the core ends it: a core with no path, or a path starting with
  	   	// '$', is deleted, and any other is closed.
  	   	if (--core.observation == 0) 
  	   	{
			if ((this.core.path == null) || (this.core.path.charAt(0) == '$')) 
			{
				core.delete();
	    	} 
			else 
			{
				core.close();
	      	}
	   }
   }

   
   public void fix()
   { 
   		// Moves the con chain onto the end of the fix chain, making the current place the new
   		// base; with an empty con chain nothing changes.
   		if (conTraceEnd != conTrace)
   		{
			fixTraceEnd.next = conTrace.next;  
			fixTraceEnd = conTraceEnd;     
			conTrace.next = null;
			conTraceEnd = conTrace;
			// fixNode takes conNode as it stands, which may be null; accession() then resolves it
			// from the longer fixTrace.
			fixNode = conNode;
			// The routes point into the chain that now belongs to fix, so they are dropped and
			// uncon() cannot go above the new base.
			conRoute = new Stack();
			seeRoute = new Stack();
		}
   }
   

   public Concept generalize(int sign) throws IOException
   {  
   	 	Node node;
	   	Trace trace;
	   	Concept theResult;
	   	boolean classDefn = false;
		
	   	trace = null;
		
		if (this.accession())
	   	{
			// seekKeyNode finds the key node for the sign below the view, and defTrace expresses
			// it relative to the con node.
			node = seeNode.seekKeyNode(sign);
			
			// No key node for the sign gives null, as does a place that is not found.
			if (node == null)
			{
				return null;
			}
	
			trace = node.defTrace(conNode);
			
			// For sign 57, a key node that is not itself a class concept yields the class
			// definition of its concept instead.
			if ((sign == 57) && (!node.hasConcept(sign)))
			{
		   		classDefn = true;
		   	}
		}
		
	   	if (trace == null)
	   	{
		   	return null;
		}
	
	   	theResult = new Concept(trace);
	   
		if (classDefn)
	   	{
			theResult = theResult.getClassDefn();
		}
		
		return theResult;
   }

   
   public Association get() throws IOException
   {
	   return this.get(this.category);
   }

   
   public Association get(int level) throws IOException
   {
	   	Association theResult;
	   	
	   	// The copy lives in a new association with its own core; set() fills it from this place at
	   	// the given level.
	   	theResult = new Association();
	   	theResult.set(this, level);
	   	
	   	return theResult;
   }

   
   public Association get(Association conventionsAsso) throws IOException
   {   
   		return this.get(conventionsAsso, conventionsAsso.category, sense, conventionsAsso.sense, conventionsAsso.absolute);
   }

   
   public Association get(Association conventionsAsso, int level) throws IOException
   {
	   return this.get(conventionsAsso, level, sense, conventionsAsso.sense, conventionsAsso.absolute);
   }

   
   public Association get(Association conventionsAsso, int level, int lend) throws IOException
   {
	   return this.get(conventionsAsso, level, sense, lend, conventionsAsso.absolute);
   }

   
   public Association get(Association conventionsAsso, int level, int borrow, int lend) throws IOException
   {
	   return this.get(conventionsAsso, level, borrow, lend, conventionsAsso.absolute);
   }

  
   public Association get(Association conventionsAsso, int level, int borrow, int lend, boolean absolute) throws IOException  
   {  
   	    Association theResult;
	   	Domain domain = new Domain(this, conventionsAsso);
	   	theResult = domain.get(level, borrow, lend, absolute);
	   	
	   	return theResult;
   }

   public Concept get(Concept expressionCont) throws IOException
   {
	   	return this.get(expressionCont, this.category);
   }

   
   public Concept get(Concept expressionCont, int level) throws IOException 
   {
   		boolean found;
	   	Trace tempTrace1, tempTrace2;
	   	Node node;
	   	Concept theResult;
	   	
		// curTrace is set before the checks, so a con() after a successful lookup enters this
		// concept.
		this.curTrace = expressionCont.identifier;
		this.curNode = null;
		tempTrace1 = new Trace();
		tempTrace2 = new Trace();

	   	// The see trace must match with no remainder left in tempTrace1; otherwise the concept
	   	// lies outside the view and null is returned.
	   	found = seeTrace.equals(expressionCont.identifier, tempTrace1, tempTrace2);
	   
	   	found = found && (tempTrace1.next == null);
		
		if (found)
	   	{
		   	if (this.accession())
		   	{
			   	node = this.conNode.getTrace(expressionCont.identifier, level);
			   
			   	// The node must exist and carry a concept at the level; only then does curNode
			   	// point at it.
			   	found = (node != null) && node.hasConcept(level);
			   	if (found)
			   	{
			   		this.curNode = node;
			   	}
			}
		   	
			if (curNode == null)
			{
			   	return null;
			}
		}
		else
		{
		   	return null;
		}
		
		theResult = new Concept(this.curTrace);
	   
		return theResult;
   }
   
   
   public Concept get(String name) throws IOException
   {
   		return this.get(new Concept(name));
   }

    
   String getAbsolutePath()
   {
     return core.aFile.getAbsolutePath();
   }


   public Association getAllName() throws IOException
   {
	   Association asso;
	 
	   asso = new Association();
	   this.getAllName(asso);
	
	   return asso;
   }

   public void getAllName(Association nutrition) throws IOException
   {
   		Concept concept;
   		
   		Long1 memory = PN.initMemory();
   		// Adds every level 56 concept found here and, through sign 57 connections, at any depth
   		// below into one flat nutrition association.
   		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
   		{
   			nutrition.set(concept);
		   	this.con();
	
	   		if (this.hasConnect(57))
	   		{
		   		this.con(57);
		   		this.getAllName(nutrition);
		   		this.uncon();
		   	}
	   		
			this.uncon();
		   	
			PN.controlMemory(memory, this, nutrition);
	   	}
	    
   }


   public Association getBy(int level, PList clusterPList) throws IOException
   {
	   return this.getBy(level, absolute, clusterPList);
   }

   
   public Association getBy(int level, boolean nonWriteThrough, PList clusterPList) throws IOException 
   {   
   		Association organCluster;
	   	Domain domain;

		// testConnect(PList) checks each sign and sets commonType before Domain reads the list.
		this.testConnect(clusterPList);
	   
		domain = new Domain(this);
		organCluster = domain.getBy(level, nonWriteThrough, clusterPList);
		
		return organCluster;
   }

   
   public Association getBy(Association conventionsAsso, int level, int borrow, PList clusterPList) throws IOException
   {
	   return this.getBy(conventionsAsso, level, borrow, conventionsAsso.absolute, clusterPList);
   }
   
   
   public Association getBy(Association conventionsAsso, int level, int borrow, boolean nonWriteThrough, PList clusterPList) throws IOException 
   {   
   		Association organCluster;
		Domain domain;
	   
	   this.testConnect(clusterPList);
	   
	   domain = new Domain(this, conventionsAsso);
		organCluster = domain.getBy(level, borrow, nonWriteThrough, clusterPList);
		
		return organCluster;
   }

   
   public Association getBy(Association conventionsAsso, int level, PList clusterPList) throws IOException
   {
	   return this.getBy(conventionsAsso, level, conventionsAsso.sense, conventionsAsso.absolute, clusterPList);
   }

   
   public Association getBy(Association conventionsAsso, PList clusterPList) throws IOException
   {
	   return this.getBy(conventionsAsso, conventionsAsso.category, conventionsAsso.sense, conventionsAsso.absolute, clusterPList);
   }

   
   public Association getBy(PList clusterPList) throws IOException 
   {
  	   return this.getBy(this.category, this.absolute, clusterPList);
   }

   
   public int getCategory()
   {
     return category;
   }
 
   
   public Association getClassDefn() throws IOException
   {   
	   Association theResult;
	
	   theResult = new Association();
	   this.getClassDefn(false, false, theResult);
	   
	   return theResult;
   }

   
   public Association getClassDefn(int categoryLevel) throws IOException
   {
	   Association theResult;
	   
	   theResult = new Association();
	   this.getClassDefn(categoryLevel, false, theResult);
	   
	   return theResult;
   }

   
   public Association getClassDefn(int categoryLevel, boolean onlyCategory) throws IOException
   {
	   Association theResult;
	
	   theResult = new Association();
	   this.getClassDefn(categoryLevel, onlyCategory, theResult);
	   
	   return theResult;
   }

   
   public void getClassDefn(int categoryLevel, boolean onlyCategory, Association theResult) throws IOException 
   {   
   		// Only the target must be modifiable; this association is only read and its position is
   		// restored by matching uncon() calls.
   		if (!theResult.core.modifiable)
		{
		   	throw new SecurityException("\nNon-modifiable file " + core.path);
		}
		
   		Concept concept;
		
		Long1 memory = PN.initMemory();
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	   	{
		   	this.con();
		   
			if (this.hasConnect(57))
			{
				this.con(57);
				theResult.con(concept);
				// theResult is entered at the concept only, while this also enters 57;
				// getClassDefn1 adds the 57 step on the result side for deeper levels.
				this.getClassDefn1(categoryLevel - 1, theResult);
				this.uncon();
			   	theResult.uncon();
			}
			else
			{
				// A top concept with no class below is copied only when onlyCategory is set and it
				// is itself a concept.
				if (onlyCategory)
				{
					if (this.hasConcept())
					{
						theResult.set(concept);
					}
				}
			}
		   
			this.uncon();
		   
			PN.controlMemory(memory, this, theResult);
	   }
   }

   
   public Association getClassDefn(boolean sightIn) throws IOException
   {
	   Association theResult;
	
	   theResult = new Association();
	   this.getClassDefn(sightIn, false, theResult);
	   
	   return theResult;
   }

   
   public Association getClassDefn(boolean sightIn, boolean element) throws IOException
   {
   		Association theResult;
		
		theResult = new Association();
	   this.getClassDefn(sightIn, element, theResult);
	   
	   return theResult;
   }

   
   public void getClassDefn(boolean sightIn, boolean element, Association theResult) throws IOException
   {   
   	if (!theResult.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
   	Concept concept;
	
	Long1 memory = PN.initMemory();
	for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	{
		this.con();
		   
		if (this.hasConnect(57))
	  	{
	  			this.con(57);
	  			theResult.con(concept);
	  			// element is passed on as getClassDefn1's sightIn flag.
	  			this.getClassDefn1(element, theResult);
	  			this.uncon();
			   	theResult.uncon();
		}
		else
		{
			if (sightIn)
			{
		   			if (this.hasConcept())
					{
						theResult.set(concept);
					}
		   	}
		}
		  
		this.uncon();
		   
		PN.controlMemory(memory, this, theResult);
	}
   }

   
   void getClassDefn1(int leafLevel, Association theResult) throws IOException
   {   
   		Concept concept;
	
		// At depth 0 the current result place is marked and nothing deeper is copied; e.g.
		// getClassDefn(2, …) copies a top concept A, and for each child C of A that has a class
		// the result gets A/57/C marked.
		if (leafLevel == 0)
	   	{
		   	theResult.setConcept();
		   	
		   	return;
	   }
		
	   	boolean leafFound = false;
		
		Long1 memory = PN.initMemory();
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	   {
		   	this.con();
		   
			if (this.hasConnect(57))
			{
			   	theResult.con(57).con(concept);
				this.con(57);
			   	this.getClassDefn1(leafLevel - 1, theResult);
			   	this.uncon();
				theResult.uncon().uncon();
			}
			else if (this.hasConcept()) 
			{
				leafFound = true;
	    	}
		   
			this.uncon();
		   
			PN.controlMemory(memory, this, theResult);
	   }
		
	   	// Children that are plain concepts mark the current place once, however many there are.
	   	if (leafFound)
	   	{
		   	theResult.setConcept() ;
	   }
   }

   
   void getClassDefn1(boolean sightIn, Association theResult) throws IOException
   {   
   		Concept concept;
		boolean leafFound = false;
		
		Long1 memory = PN.initMemory();
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	   {
		   	this.con();
		   
			if (this.hasConnect(57))
		   	{
		   		theResult.con(57).con(concept);
			   	this.con(57);
			   	this.getClassDefn1(sightIn, theResult);
			   	this.uncon();
				theResult.uncon().uncon();
		   }
			else if (this.hasConcept())
			{
				leafFound = true;
	    	}
		   
		   this.uncon();
			PN.controlMemory(memory, this, theResult);
	   }
		
		// With sightIn every visited class place is marked, not only those with a plain concept
		// child.
		if (sightIn || leafFound)
	   {
			theResult.setConcept();
	   }
   }

   
   public Association getClassDefnOf(Concept conventionsCont) throws IOException
   {   
   		Association theResult;
		Concept concept;
	
		theResult = new Association();
	   	
		Long1 memory = PN.initMemory();
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	   {
		   	// The given concept is skipped at the top; below, each of its occurrences marks the
		   	// enclosing result place.
		   	if (concept.equals(conventionsCont))
			{
				continue;
			}
		   
			this.con();
		   
			if (this.hasConnect(57))
		   	{
			  	// Moving theResult with con()/uncon() creates no nodes; nodes appear only where
			  	// setConcept() writes, so only paths that lead to the concept are stored.
			  	theResult.con(concept);
				this.getClassDefnOf1(conventionsCont, theResult);
			  	theResult.uncon();
			}   
		   
			this.uncon();
		   	PN.controlMemory(memory, this, theResult);
		}
		
	   return theResult;
   }

   
   void getClassDefnOf1(Concept conventionsCont, Association theResult) throws IOException
   {   
   		Concept concept;
	
	   	Long1 memory = PN.initMemory();
	   
		// Enters the sign 57 connection itself, so callers check hasConnect(57) first and do not
		// enter it.
		this.con(57);
		
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
		{
		   	if (concept.equals(conventionsCont))
			{
				theResult.setConcept();
			   	continue;
		   }
		   
			this.con();
		   
			if (this.hasConnect(57))
		   {
			  	theResult.con(57).con(concept);
				this.getClassDefnOf1(conventionsCont, theResult);
			   	theResult.uncon().uncon();
		   }
		   
		   this.uncon();
		   
			PN.controlMemory(memory, this, theResult);
		}
		
	   this.uncon();
   }

   
   public Association getClassMean() throws IOException 
   {
   	    Association theResult;
	
	   	theResult = new Association();
	   	this.getClassMean(theResult);
	   
	   	return theResult;
   }

   
   public void getClassMean(Association theResult) throws IOException
   {     
   	if (!theResult.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
   	Concept concept;
	
	Long1 memory = PN.initMemory();
	for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	{
        this.con();
        
        // A concept with a class below is replaced by the leaves of that class, at any depth; the
        // result is flat.
        if (this.hasConnect(57))
        {
            this.con(57);
            this.getClassMean(theResult);
            this.uncon();
        }
		else
		{
			// Leaves are added whether or not they carry a concept mark.
			theResult.set(concept);
		}
		
        this.uncon();
        
        PN.controlMemory(memory, this, theResult);
	}
   }

   
   public Association getClassName() throws IOException 
   {   
   		Association theResult;
	   
	   	theResult = new Association();
	   	this.getClassName(theResult);
	   	
	   	return theResult;
   }

   
   public void getClassName(Association theResult) throws IOException 
   {    
   		Concept concept;
	
		Long1 memory = PN.initMemory();
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	   	{
		   	this.con();
		   
		   	// Keeps top concepts that either have a class below or are concepts themselves.
		   	if (this.hasConnect(57) || this.hasConcept())
		   	{
			  	theResult.set(concept);
		   }
		   
		   this.uncon();
		   
		   PN.controlMemory(memory, this, theResult);
	   }
   }

   
   public Association getClassValue() throws IOException
   {
   		Association theResult;
	
		theResult = new Association();
	   	this.getClassValue(false, theResult);
	   	
	   	return theResult;
   }

   
   public Association getClassValue(int categoryLevel) throws IOException
   {
	   Association theResult;
	
	   theResult = new Association();
	   this.getClassValue(categoryLevel, false, theResult);
	   
	   return theResult;
   }

   
   public Association getClassValue(int categoryLevel, boolean sightIn) throws IOException 
   {
   		Association theResult;

		theResult = new Association();
	   	this.getClassValue(categoryLevel, sightIn, theResult);
	   	
	   	return theResult;
   }

   
   public void getClassValue(int categoryLevel, boolean sightIn, Association theResult) throws IOException
   {   
   		if (!theResult.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
   		// Level 1 is handled by getClassValue(boolean); each higher level descends one sign 57
   		// step. A level below 1 never reaches 1, so the descent goes on until no sign 57
   		// connection is left.
   		if (categoryLevel == 1)
	   	{
		   	this.getClassValue(sightIn, theResult);
		   	
		   	return;
		}
		
	   	Concept concept;
		
		Long1 memory = PN.initMemory();
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
		{
		   	this.con();
		   
			if (this.hasConnect(57))
			{
			   	this.con(57);
			   	this.getClassValue(categoryLevel - 1, sightIn, theResult);
			   	this.uncon();
		   }
			else if (sightIn)
			{
		   		if (this.hasConcept()) 
				{
			  		theResult.set(concept);
				}
		   	}
		   
			this.uncon();
		   
			PN.controlMemory(memory, this, theResult);
	   }
   }

   
   public Association getClassValue(boolean sightIn) throws IOException
   {
   		Association theResult;
		
		theResult = new Association();
	    this.getClassValue(sightIn, theResult);
	    
	   	return theResult;
   }

   
   public void getClassValue(boolean sightIn, Association theResult) throws IOException 
   {   
	   if (!theResult.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
	   	
   		Concept concept;
		
		Long1 memory = PN.initMemory();
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	   {
		   	this.con();
		   
			if (this.hasConnect(57))
		   {
			   	this.con(57);
				// Top concepts are not copied; getClassValue1 writes what lies below them at the
				// result's root.
				this.getClassValue1(sightIn, theResult);
			   	this.uncon();
		   }
			else if (sightIn)
			{
		   		if (this.hasConcept())
				{
			  		theResult.set(concept);
				}
		   }
		   
			this.uncon();
		   	PN.controlMemory(memory, this, theResult);
	   }
	   
   }

   
   public void getClassValue1(boolean sightIn, Association theResult) throws IOException
   {   
	   	Concept concept;
		
		Long1 memory = PN.initMemory();
		for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	   {
		   	this.con();
		   
			if (this.hasConnect(57))
		   	{
		   		this.con(57);
			   	// The result mirrors concept then 57, the reverse of getClassDefn1's order,
			   	// because the top concepts are left out.
			   	theResult.con(concept).con(57);
			   	this.getClassValue1(sightIn, theResult);
			   	this.uncon();
				theResult.uncon().uncon();
		   }
		   	else if (sightIn)
		   	{
			  	if (this.hasConcept())
			  	{
		   			theResult.set(concept);
			  	}
		   }
		   
			this.uncon();
		   
			PN.controlMemory(memory, this, theResult);
	   }
   }

   
   
   public Association getConnect(int sign) throws IOException 
   {
   	   Association theResult;
	
	   	this.testConnect(sign);
	   	// Enters the sign, copies that place with get() and steps back, so this keeps its
	   	// position.
	   	this.con(sign);
	    theResult = this.get();
	    this.uncon();
	    
	   	return theResult;
   }

   
   public Association getConnect(int sign, Association nature) throws IOException 
   {
	   return this.getConnect(sign, nature, nature.category, nature.sense, nature.absolute);
   }

   
   public Association getConnect(int sign, Association nature, int categoryLevel) throws IOException 
   {
	   return this.getConnect(sign, nature, categoryLevel, nature.sense, nature.absolute);
   }

   
   public Association getConnect(int sign, Association nature, int categoryLevel, int borrow) throws IOException 
   {
	   return this.getConnect(sign, nature, categoryLevel, borrow, nature.absolute);
   }

   
   public Association getConnect(int sign, Association nature, int categoryLevel, int borrow, boolean absolute) throws IOException 
   {   
   	   Association theResult;
	
	   this.testConnect(sign);
	
	   this.con(sign);
	   theResult = this.get(nature, categoryLevel, this.sense, borrow, absolute);
	   this.uncon();
	   
	   return theResult;
   }

   
   public Association getConnect(PList clusterList) throws IOException
   {
	   Association cluster, organCluster, theResult;
		Trace branch;
		Long1 memory;
		
		// All matching connections merge into one cluster: the first found creates it, later ones
		// are added with set(); signs this place lacks are skipped, and no match gives an empty
		// association.
		cluster = null;
		if (!this.has())
		{
			theResult = new Association();
		}
		else 
		{
		   this.testConnect(clusterList);

		   memory = PN.initMemory();
		   
		   for (organCluster = (Association) clusterList.getFirst(); clusterList.hasCurrent(); organCluster = (Association) clusterList.getNext())
		   {
			   for (branch = clusterList.getTypes(); branch != null; branch = branch.next)
			   {
				   int sign = branch.sign;
				   if (!this.hasConnect(sign))
				   {
					  continue;
				   }
				   if (cluster == null)
				   {
					  if (organCluster == null)
					  {
						 cluster = this.getConnect(sign);
					  }
					  else 
					  {
						 cluster = this.getConnect(sign, organCluster);
					  }
				   }
				   else
				   {
					  if (organCluster == null)
					  {
						 // A null element copies the whole connection at level 57 into the
						 // cluster.
						 this.con(sign);
						 cluster.set(this, 57);
						 this.uncon();
					  }
					  else
					  {
						 cluster.set(this.getConnect(sign, organCluster));
					  }
				   }
				   PN.controlMemory(memory, this, clusterList);
			   }
		   }
			
		   if (cluster == null)
		   {
				cluster = new Association();
		   }
		   
			return cluster;
		}
		
		return theResult;
   }

   
   public PList getConnectList(PList clusterList) throws IOException
   {
	   PList theResult;
	   Association cluster, organCluster;
	   Trace branch;
	   
	   Long1 memory;
	   
	   if (!this.has())
	   {
		   // When this place does not exist, each element still gets an empty association.
		   return createAssList(clusterList);
	   }
	   
	   this.testConnect(clusterList);
	   
	   theResult = new PList();
	   
	   memory = PN.initMemory();
	   
	   for (organCluster = (Association) clusterList.getFirst(); clusterList.hasCurrent(); organCluster = (Association) clusterList.getNext())
	   {
		   // Unlike getConnect(PList), each element gets its own cluster, stored under that
		   // element's types; an element with no matching sign gets an empty association.
		   cluster = null;
		   
			for (branch = clusterList.getTypes(); branch != null; branch = branch.next)
			{
				int sign = branch.sign;
				if (!this.hasConnect(sign))
				{
					continue;
				}
				if (cluster == null)
				{
					if (organCluster == null)
					{
						cluster = this.getConnect(sign);
					}
					else
					{
					   cluster = this.getConnect(sign, organCluster);
					}
				}
				else 
				{
					if (organCluster == null)
				  	{
						this.con(sign);
						
					  	cluster.set(this, 57);
					  	
						this.uncon();
				   }
				  	else
					{
						cluster.set(this.getConnect(sign, organCluster));
					}
				}
			}
			
		   if (cluster == null)
		   {
				cluster = new Association();
		   }
		   
			theResult.add(clusterList.getTypes(), cluster);
		   
			PN.controlMemory(memory, this, clusterList);
	   }
	   return theResult;
   }

   
   public Association getConnection(int sign, PList organ) throws IOException
   {   
   		Association theResult;
		Domain domain;
		
		this.testConnect(organ);
	   
		domain = new Domain(this);
		theResult = domain.getConnection(sign, organ);
		
		return theResult;
   }

   
   public Association getConnection(Association conventionsAsso, int sign, int borrow, PList organ) throws IOException
   {   
   		Association theResult;
		Domain domain;
	   
		this.testConnect(organ);
	   
		domain = new Domain(this, conventionsAsso);
		theResult = domain.getConnection(sign, borrow, organ);
		
	   return theResult;
   }

   
   public Association getConnection(Association conventionsAsso, int sign, PList organ) throws IOException
   {
	   return this.getConnection(conventionsAsso, sign, conventionsAsso.sense, organ);
   }

   
   public Association getConnection(Association conventionsAsso, PList organ) throws IOException
   {
	   return this.getConnection(conventionsAsso, conventionsAsso.category, conventionsAsso.sense, organ);
   }

   
   public Association getConnection(PList organ) throws IOException
   {
	   return this.getConnection(this.category, organ);
   }

   
   public PList getConnectionList(int sign, PList organ) throws IOException
   {   
   		PList organCluster;
		Domain domain;
	   this.testConnect(organ);
	   
		domain = new Domain(this);
		organCluster = domain.getConnectionList(sign, organ);
	   
		return organCluster;
   }

   
   public PList getConnectionList(Association conventionsAsso, int sign, int borrow, PList organ) throws IOException 
   {   
   		PList organCluster;
		Domain domain;
	   this.testConnect(organ);
	   
	   domain = new Domain(this, conventionsAsso);
		organCluster = domain.getConnectionList(sign, borrow, organ);
	   
		return organCluster;
   }

   
   public PList getConnectionList(Association conventionsAsso, int sign, PList organ) throws IOException
   {
	   return this.getConnectionList(conventionsAsso, sign, conventionsAsso.sense, organ);
   }
   
   
   public PList getConnectionList(Association conventionsAsso, PList organ) throws IOException
   {
	   return this.getConnectionList(conventionsAsso, conventionsAsso.category, conventionsAsso.sense, organ);
   }

   
   public PList getConnectionList(PList organ) throws IOException
   {
	   return this.getConnectionList(this.category, organ);
   }

   
   public Core getCore()
   {
     return core;
   }

   
   public Concept getCurrent()
   {
   		Concept theResult;
   		
   		if (curTrace != null)
   		{
   			theResult = new Concept(curTrace);
		}
		else
		{
			theResult = null;
		}
   		
   		return theResult;
   }

   
   public Concept getFirst() throws IOException
   {
	   return this.getFirst(this.category);
   }

   
   public Concept getFirst(int level) throws IOException
   {   
   	Concept theResult;
   	
   	// The cursor is reset first, so a failed lookup leaves no stale concept for getNext().
   	curTrace = null;
	curNode = null;
	if (this.accession())
	{
		// The see node itself counts as the first entry when it carries a concept at this level.
		if (seeNode.hasConcept(level))
		{
			curNode = seeNode;
		}
		else
		{
			curNode = seeNode.nextNode(level, seeNode);
		}
		
		if (curNode != null) 
		{
			// defTrace gives the path relative to the con node, the form curTrace keeps.
			curTrace = curNode.defTrace(conNode);
		}
	}
	
	if (curNode == null)
	{
		return null;
	}
	
	theResult = new Concept (curTrace);
	
	return theResult;
   }

   
   public Concept getIfOne() throws IOException
   {
   		return this.getIfOne(this.category); 
   } 

   
   public Concept getIfOne(int level)  throws IOException
   {
	   	Concept theResult;
	   	Trace traceTemp;
	   	Node node;
    	boolean single;

		traceTemp = null;
		if (this.accession())
		{
			node = seeNode.seekKeyNode(level);
			
			// A concept is returned only when the key node carries it at this level and has no
			// notation node at that level.
			single = (node != null) && node.hasConcept(level) && !node.hasNotatNode(level);
			if (single)
			{
				traceTemp = node.defTrace(conNode);
			}
		}
		
		if (traceTemp == null)
		{
			return null;
		}
		
		theResult = new Concept(traceTemp);
		
		return theResult;
   }

   
   public Association getInstance() throws IOException
   {
	   return this.getInstance(absolute);
   }

   
   public Association getInstance(Association conventionsAsso) throws IOException 
   {
	   return this.getInstance(conventionsAsso, conventionsAsso.sense, conventionsAsso.absolute);
   }

   
   public Association getInstance(Association conventionsAsso, int sense) throws IOException 
   {
   		return getInstance(conventionsAsso, sense, conventionsAsso.absolute);
   }

   
   public Association getInstance(Association conventionsAsso, int sense, boolean absolute) throws IOException 
   {  
   	Association theResult;
	
	theResult = new Association();
	getInstance(conventionsAsso, sense, absolute, theResult);
	
	return theResult;
   }

   
   public void getInstance(Association conventionsAsso, int sense, boolean nonWriteThrough, Association theResult) throws IOException 
   {   
	   	if (!theResult.core.modifiable)   
	   	{   
		   throw new SecurityException("\nNon-modifiable file " + core.path);
		}
	   
	   	boolean absolute;
		Concept assoConcept;
		
	   	absolute = nonWriteThrough;
		
		// sense 57 forces absolute mode for this call and for everything it recurses into.
		if (sense == 57)
	   	{
		   		absolute = true;
		}
		
		Long1 memory = PN.initMemory();
		for (assoConcept = conventionsAsso.getFirst(56); assoConcept != null; assoConcept = conventionsAsso.getNext(56))
	   	{
		   	// this is entered at the conventions concept before the check; conventionsAsso is
		   	// entered only afterwards, so the skip path steps back on this alone.
		   	this.con(assoConcept);
		   
			if (!this.hasConcept(56))
			{
		   		this.uncon();
		   		continue;
		   	}
			
			conventionsAsso.con();
		   
			// Outside absolute mode, a concept marked on both sides is taken at once, even when
			// classes follow below.
			if ((!absolute) && conventionsAsso.hasConcept() && this.hasConcept())
			{
				theResult.set(assoConcept);
			}
		   
			if (conventionsAsso.hasConnect(57))
			{
				this.con(57);
				conventionsAsso.con(57);
			   	this.getInstance(conventionsAsso, sense, absolute, theResult);
			   	this.uncon();
			   	conventionsAsso.uncon();
		   }
		   	else if ((sense == 57) && this.hasConnect(57))
		   	{
			   	this.con(57);
			   
				if (nonWriteThrough)
			   	{
			   		this.getInstance(nonWriteThrough, theResult);
			   }
			   	else
			   	{
					theResult.set(this);
				}
				
				this.uncon();
		   }
		   	else
		   	{
			  	// Otherwise the concept is taken as a leaf of the conventions.
			  	theResult.set(assoConcept);
		   }
		   
			this.uncon();
		   	conventionsAsso.uncon();
		   
			PN.controlMemory(memory, this, theResult);
		}
	
   }

   
   public Association getInstance(boolean nonWriteThrough) throws IOException 
   {
   		Association theResult;
	
	   	theResult = new Association();
	   	this.getInstance(nonWriteThrough, theResult);
	   	return theResult;
   }

   
   public void getInstance(boolean absolute, Association theResult) throws IOException 
   {   
	   	if (!theResult.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
		Concept assoConcept;
		
	   Long1 memory = PN.initMemory();
	   for (assoConcept = this.getFirst(56); assoConcept != null; assoConcept = this.getNext(56))
	   {
		   this.con();
		   
		   // With absolute false, every marked concept at any depth is collected; with absolute
		   // true, only leaves without a sign 57 connection are, marked or not.
		   if ((!absolute) && this.hasConcept())
		   {
			  theResult.set(assoConcept);
		   }
		   
		   if (this.hasConnect(57))
		   {
			   this.con(57);
			   this.getInstance(absolute, theResult);
			   this.uncon();
		   }
		   else if (absolute)
		   {
				theResult.set(assoConcept);
		   }
		   
			this.uncon();
		   
		   PN.controlMemory(memory, this, theResult);
		}
		
   }

   
   public Concept getLast() throws IOException
   {
   	Concept theResult;
	
	theResult = this.getLast(this.category);
	
	return theResult;
   }

   
   public Concept getLast(int level) throws IOException
   {
	   	Concept theResult;
	
	   	curTrace = null;
		curNode = null;
		if (this.accession())
		{
		   	// The cursor moves to the last entry at the level below the view, so getNext()
		   	// afterwards finds nothing further.
		   	curNode = seeNode.lastNode(level);
		   
			if (curNode != null) 
			{
			  	curTrace = curNode.defTrace(conNode);
			}
		}
		
	   	if (curNode == null)
	   	{
		   	return null;
		}
		
	   	theResult = new Concept(curTrace);
	   	
	   	return theResult;
   }

   
   public Concept getNext() throws IOException
   {
   	Concept theResult;
   	
   	theResult = this.getNext(this.category);
   	
   	return theResult;
   }

   
   public Concept getNext(int level) throws IOException
   {  
   	Trace traceTemp, link;
	Concept theResult;
	
	// getNext() continues only from a cursor that getFirst, getLast, get(Concept) or uncon() left
	// behind.
	if (curTrace == null)
	{
		return null;
	}
	
	traceTemp = new Trace();
	link = new Trace();
	
   	// The cursor must still lie inside the view: a see trace not matched in full by curTrace
   	// resets it; link keeps the part used below to find the successor.
   	if (!seeTrace.equals(curTrace, traceTemp, link) || (traceTemp.next != null))
	{
		curTrace = null;
		curNode = null;
		return null;
	}
	
	if (this.accession())
	{
	   	// curNode may be missing, e.g. after noteClear(), so it is looked up again from curTrace.
	   	if (curNode == null)
	   	{
		  	curNode = conNode.getTrace(curTrace, level);
		}
	   
		// If the current concept no longer exists, getNextNode searches for the entry after its
		// old position, so a loop can clear the concept it is on and go on.
		if (curNode == null)
		{
			if (link.next != null)
			{
		  		curNode = seeNode.getNextNode(level, seeNode, link);
			}
		}
		else
		{
		   	// deploy() is called before stepping, as accession() does for the nodes it caches.
		   	curNode.deploy();
		   	curNode = curNode.nextNode(level, seeNode);
		}
	
		if (curNode != null)
		{
      		curTrace = curNode.defTrace(conNode);
	  	}
	}
	
	   if (curNode == null)
	   {
		   	curTrace = null;
			
			return null;   
	   }
	
	   	theResult = new Concept(curTrace);
	   	
	   	return theResult;
   }

   
   public String getPath()
   {
		if (core.path == null)
		{
	  		return null;
		}
	   	else
	   	{
		   	// On a backslash platform the stored path is returned with forward slashes.
		   	if (File.separatorChar == '\\')
		   	{
		   		return core.path.replace('\\', '/');
		   }
		   	return core.path;
		}
   }

   
   public long getPower() throws IOException    
   {
	   return this.getPower(this.category, this.absolute);
   }

   
   public long getPower(int level) throws IOException
   {
   		return this.getPower(level, this.absolute);
   }

   
   public long getPower(int level, boolean nonWriteThrough) throws IOException    
   {
	   Domain domain;
	   long theResult;
	   
	   domain = new Domain(this);
	   theResult = domain.getPower(level, nonWriteThrough);
	   
	   return theResult;
   }

   
   public long getPower(Association conventionsAsso) throws IOException    
   {
   		return this.getPower(conventionsAsso, conventionsAsso.category, conventionsAsso.sense, conventionsAsso.absolute);
   }
   
   
   public long getPower(Association conventionsAsso, int level) throws IOException 
   {
	   return this.getPower(conventionsAsso, level, conventionsAsso.sense, conventionsAsso.absolute);
   }

   
   public long getPower(Association conventionsAsso, int level, int borrow) throws IOException
   {
	   return this.getPower(conventionsAsso, level, borrow, conventionsAsso.absolute);
   }

   
   public long getPower(Association conventionsAsso, int level, int borrow, boolean nonWriteThrough) throws IOException 
   {   
   	Domain domain;
	long theResult;
	
   	domain = new Domain(this, conventionsAsso);
	theResult = domain.getPower(level, borrow, nonWriteThrough);
	
	return theResult;
   }

   
   public int getSense()
   {
     return sense;
   }

   
   public boolean has() throws IOException
   {
     return this.accession();
   }

   
   public boolean has(int sign) throws IOException
   {
	   // The view must be empty or start with this sign before the con node is asked.
	   return ((seeTrace.next == null) || (seeTrace.next.sign == sign)) && this.accession() && conNode.hasSign(sign);
   }

   
   public boolean has(Association link) throws IOException
   {
	   return this.has(link, link.category, this.sense, link.sense, link.absolute);
   }

   
   public boolean has(Association conventionsAsso, int level) throws IOException
   {
	   return this.has(conventionsAsso, level, this.sense, conventionsAsso.sense, conventionsAsso.absolute);
   }

   
   public boolean has(Association conventionsAsso, int limit, int mincome, int maxout) throws IOException 
   {
	   return this.has(conventionsAsso, limit, mincome, maxout, conventionsAsso.absolute);
   }

   
   public boolean has(Association conventionsAsso, int limit, int mincome, int maxout, boolean nonWriteThrough) throws IOException 
   {   
   	Domain domain;
	
	domain = new Domain(this, conventionsAsso);
	return domain.has(limit, mincome, maxout, nonWriteThrough);
   }

   
   public boolean hasAbsolute()
   {
     return absolute;
   }

   
   public boolean hasConcept() throws IOException
   {
   		// Only an empty see trace qualifies; otherwise the answer is false without any lookup.
   		return (seeTrace.next == null) && this.accession() && conNode.hasConcept();
   }

   
   public boolean hasConcept(int level) throws IOException
   {
	   return (seeTrace.next == null) && this.accession() && conNode.hasConcept(level);
   }

   
   public boolean hasConnect() throws IOException
   {
   		return (seeTrace.next == null) && this.accession() && conNode.hasConnectNode();
   }

  
   public boolean hasConnect(int sign) throws IOException
   {  
   		testConnect(sign);
	     return (seeTrace.next == null) && this.accession() && conNode.hasConnectNode(sign);
   }

   
   public boolean hasConnect(int sign, Association link) throws IOException    
   {
	   return this.hasConnect(sign, link, link.category, link.sense, link.absolute);
   }

   
   public boolean hasConnect(int sign, Association link, int limit) throws IOException    
   {
	   return this.hasConnect(sign, link, limit, link.sense, link.absolute);
   }

   
   public boolean hasConnect(int sign, Association link, int limit, int mincome) throws IOException 
   {
	   return this.hasConnect(sign, link, limit, mincome, link.absolute);
   }

   
   public boolean hasConnect(int sign, Association link, int limit, int mincome, boolean nonWriteThrough) throws IOException 
   {   
	   	boolean theResult;
	
	   	testConnect(sign);
		
		this.con(sign);
		theResult = this.has(link, limit, this.sense, mincome, nonWriteThrough);
		this.uncon();
		
		return theResult;
   }

   
   public boolean hasConnect(PList clusterPList) throws IOException
   {  
   	Association organCluster;
	Trace branch;
	boolean hasSign;
	Long1 memory;
	
   	if (!this.has())
	{
		return false;
	}
   
	this.testConnect(clusterPList);
	
    memory = PN.initMemory();
	organCluster = (Association) clusterPList.getFirst();
	// Each element needs at least one of its signs present here (and, for a non-null element,
	// connected to it); the first element with none gives false, and an empty list gives true.
	while (clusterPList.hasCurrent())
   { 
		branch = clusterPList.getTypes();
		while (branch != null)
		{
		   	hasSign = hasConnect(branch.sign);
		   
		   	if (hasSign && ((organCluster == null) || hasConnect(branch.sign, organCluster)))
			{
		   	  break;
			}
			branch = branch.next;
		}
		
		if (branch == null)
		{
			return false;
		}
		
		PN.controlMemory(memory, this, organCluster, clusterPList);
		
	  organCluster = (Association) clusterPList.getNext();
   }
	
   	return true;
   }

   
   public boolean hasConnection(int sign, PList organ) throws IOException
   {  
		boolean			theResult;
		Domain			domain;
		this.testConnect(organ);
		domain = new Domain(this);
    	theResult = domain.hasConnection(sign, organ);
		   
	   return theResult;
   }

   
   public boolean hasConnection(Association conventionsAsso, int sign, int limit, PList organ) throws IOException 
   {  
		boolean			theResult;
		Domain			domain;
		this.testConnect(organ);
		domain = new Domain(this, conventionsAsso);
    	theResult = domain.hasConnection(sign, limit, organ);
		   
	   return theResult;
   }

   
   public boolean hasConnection(Association conventionsAsso, int sign, PList organ) throws IOException
   {
   	  return this.hasConnection(conventionsAsso, sign, conventionsAsso.sense, organ);
   }

   
   public boolean hasConnection(Association conventionsAsso, PList organ) throws IOException
   { 
   	return this.hasConnection(conventionsAsso, conventionsAsso.category, conventionsAsso.sense, organ);
   }

   
   public boolean hasConnection(PList organ) throws IOException 
   {
   return this.hasConnection(this.category, organ);
   }

   
   public boolean hasNotation() throws IOException
   { 
	   // The view must be empty or start with a sign no higher than category.
	   return ((seeTrace.next == null) || (seeTrace.next.sign <= this.category)) && this.accession() && conNode.hasNotatNode(this.category);
   }

   
   void init(String directory, String filename, boolean modifiable) throws IOException 
   {   
   	  String fileName, pathname;
	
	  // A name with no dot gets ".ass", so "store" becomes "store.ass"; a name with any dot is
	  // kept as is.
	  if (filename.indexOf('.') < 0)
	  {
	     fileName = filename + ".ass";
	  }
	  else
	  {
	     fileName = filename;
	  }
	    
	   if (directory == null)
	   {
			pathname = fileName;
	   }
	   else
	   {
		  // On a backslash platform, forward slashes in the directory are converted, and the
		  // platform separator joins directory and name.
		  if (File.separatorChar == '\\')
		  {
	    	 directory = directory.replace('/', '\\');
		  }
		   
		   pathname = directory + File.separator + fileName;
	   }
	    
	   core = new Core(pathname, modifiable);
	   core.observation++;
	   
   }

   
   public boolean normalizeClass() throws IOException
   {   
   	if (!this.core.modifiable)
   	{
	   	throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   	
   	boolean modification;
	Domain domain = new Domain(this);
	modification = domain.absolutizeClass(false);
	
	return modification;
   }

   
   public boolean normalizeClass(Association conventionsAsso) throws IOException    
   {
	   return this.normalizeClass(conventionsAsso, conventionsAsso.category, conventionsAsso.sense);
   }

   
   public boolean normalizeClass(Association conventionsAsso, int category) throws IOException 
   {
	   return this.normalizeClass(conventionsAsso, category, conventionsAsso.sense);
   }

   
   public boolean normalizeClass(Association conventionsAsso, int category, int revert) throws IOException 
   {   
   		if (!this.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
   		boolean modification;
	   	Domain domain = new Domain(this, conventionsAsso);
	   	modification = domain.absolutizeClass(false, category, revert);
	   
	   	return modification;
   }

   
   void noteClear() throws IOException
   {
		// Runs after a removal: freeAncestors() is called on the con node, the cursor node is
		// dropped, and cached nodes whose count fell to 0 are dropped so the next accession()
		// looks them up again.
		conNode.freeAncestors();
	   	curNode = null;
		if (conNode.count == 0)
		{
			conNode = null;
			// conNode is null at this point, so this clears seeNode too.
			seeNode = conNode;
			
			if (fixNode.count == 0)
			{
       			fixNode = null;
			}
		} 
		else if ((seeTrace.next != null) && (seeNode.count == 0))
		{
			seeNode = null;
		}
		
	   // core.reset() runs only when another observer shares the core; update() is how observers
	   // drop their cached nodes.
	   if (core.countObservers() > 1)
	   {
			core.reset();
	   }
   }

   void noteSet()
   {   
		core.setUp();
		
		// state advances by one together with core.setUp(); accession() compares it with
		// core.state.
		state += 1; 
   }

   
   public void print(PrintWriter out) throws IOException
   {
      this.print(out, this.category, 0, false, true);
      out.flush();
   }

   
   public void print(PrintWriter out, int putConCategory, int indi, boolean lns, boolean brc) throws IOException
   {  
   	Concept concept, assoConcept;
	String theResult;
	
	boolean first = true, braces;
	int indiStart = indi;
	Long1 memory;
	
	// A single concept, as found by getIfOne(56), is printed without braces.
	assoConcept = this.getIfOne(56);
	
	braces = brc && (assoConcept == null);
	
	if (braces)
	{
		out.print("{ ");
		indi += 2;
	}
	
    memory = PN.initMemory();
	for (concept = this.getFirst(56); concept != null; concept = this.getNext(56))
	{
	    this.con();
		
		if (first)
		{
			first = false;
		}
		else
		{
	    	out.print(",");
			this.printLineSpace(out, indi, lns);
		}
		
		theResult = concept.toString();
		out.print(theResult);
		
		// Nested classes are printed only when putConCategory is 57; the nested indent adds the
		// name length plus 2 for ": ", so "ab" at indent 2 nests at 6.
		if ((putConCategory == 57) && this.hasConnect(57)) 
		{
	     	this.con(57);
			out.print(": ");
			this.print(out, putConCategory, indi + theResult.length() + 2, lns, true);
			this.uncon();
		}
		
		this.uncon();
		
		PN.controlMemory(memory, this);
	}
	
	if (braces)
	{
	    this.printLineSpace(out, indi - 2, lns);
		out.print("}");
	}
	
	// Only the outermost call ends the line, so nested prints continue on the same output line.
	if (lns && indiStart == 0)
	{
	 	out.println();
	}
   }
   
   
   void printLineSpace(PrintWriter out, int level, boolean lns) throws IOException
   {  
   		int i;
	   	// Without line breaks a single space separates entries; otherwise a newline is followed by
	   	// level spaces.
	   	if (!lns)
	   	{
		   	out.print(' ');
		   	return;
		}
		
	   	out.println();
		for (i = 0; i < level; i++)
		{
			out.print(' ');
		}
   }

   
   public void println(PrintWriter out) throws IOException
   {
   		this.print(out, this.category, 0, false, true);
		out.println();
		out.flush();
   }

   
   public void regain()
   {
	   	// Returns to the fix node: the con chain, routes, view and cursor are cleared, but
	   	// fixTrace and fixNode are kept.
	   	conRoute = new Stack();
		seeRoute = new Stack();
		
		state = -1;
		
		conTrace.next = null;
		conTraceEnd = conTrace;
		conNode= null;
		
		seeTrace = new Trace();
		seeNode = null;
		
		curTrace = null;
		curNode = null;
   }

   
   public void restore() throws IOException
   {
	   core.restore();
   }

   
   public void save() throws IOException
   {
	   core.save();
   }

   
   public Association see()
   {
	    // The view becomes the con node itself; seeNode may still be null until accession() runs.
	    seeTrace = new Trace();
		seeNode = conNode;
		state = -1;
		curNode = null;
		
		return this;   
   }

   
   public Association see(int sign)
   {   
	   	// Only signs 31 to 56 are accepted as a view.
	   	if ((sign > 56) || (sign < 31))
	   	{    
			throw new IndexOutOfBoundsException("\nnotation = " + sign + "\nNeed: PN.NATURAL, PN.CAPITAL, PN.ARITHMETICAL, PN.NUMBER, ... (see PN class)");
		}
	   	
	    seeTrace = new Trace();
		seeTrace.next = new Trace(sign);
		Concept.normal(seeTrace);
		
		seeNode = null;
		state = -1;
		curNode = null;
		
	   return this;
   }

   
   public Association see(Concept concept)
   {   
   		if (concept == null)
   		{
	  		return this;
		}
   		
   		// The check reads the current see trace, before it is replaced.
   		if (Concept.countClassLevel(seeTrace) > 0)
		{
	   		throw new IndexOutOfBoundsException("\nconcept = " + concept + "\nCannot: CLASS connect");
		}
   		
	   	// The concept's identifier object itself becomes the see trace.
	   	seeTrace = concept.identifier;
		seeNode = null;
		state = -1;
		curNode = null;
		
	   	return this;
   }

   
   public Association see(String name)
   {
   	  return this.see(new Concept(name));
   }

   
   public Association set(Association conventionsAsso) throws IOException
   {
	   return this.set(conventionsAsso, conventionsAsso.category, conventionsAsso.absolute);
   }
          
                     
   public Association set(Association conventionsAsso, int category) throws IOException
   {
	   return this.set(conventionsAsso, category, conventionsAsso.absolute);
   }                                                
                                                    
                                                    
   public Association set(Association conventionsAsso, int category, boolean nonWriteThrough) throws IOException
   {   
   		if (!this.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
   		Node aNode;

		// has() also resolves the source's seeNode, which setNode reads below.
		if (conventionsAsso.has() == false)
		{
			return this;
		}
		
		int order = this.depends(conventionsAsso);
		// Copying a place onto itself changes nothing, so it returns at once.
		if (order == 0)
		{
			return this;
		}
		
		// When one place contains the other, the source is first copied out with get(), so the
		// write does not read what it is changing.
		if (order > 0)
		{
			conventionsAsso = conventionsAsso.get();
		}
	
		this.accessSet();
	
		// The source's see path is rebuilt under this con node, so a source viewed at [x] lands at
		// [x] here.
		if (conventionsAsso.seeTrace.next == null)
		{
			aNode = conNode;
		}
		else
		{
			aNode = conNode.setTrace(conventionsAsso.seeTrace);
		}
		
		if (aNode.setNode(conventionsAsso.seeNode, category, nonWriteThrough) == true)
		{
			this.noteSet();
		}
		
	   return this;
   }

   
   public Association set(Concept expressionCont) throws IOException
   {  
	   	if (!this.core.modifiable)
		{
		  	throw new SecurityException("\nNon-modifiable file " + core.path);
		}
	   
		this.accessSet();
		
		// setTrace creates the concept's path under the con node; noteSet() runs only when
		// setConcept() reports a new mark.
		if (conNode.setTrace(expressionCont.identifier).setConcept())
		{
			this.noteSet();
		}
		
	   return this;
   }

   
   public Association set(String name) throws IOException
   {
	  return this.set(new Concept(name));
   }

   
   public void setAbsolute(boolean absolute)
   {
     this.absolute = absolute;
   }

  
   public void setCategory()
   {
   	  // category is assigned before the check, so it stays 57 even when the exception is thrown;
   	  // with the default sense of 62 no exception occurs.
   	  category = 57;
	  if (category > sense)
	  {
	     throw new IndexOutOfBoundsException("\ncategory > sense");
	  }
	  
   }

   
   public void setCategory(int category)
   {
	   this.category=category;
   }

   
   public boolean setConcept() throws IOException
   { 
   	   	if (!this.core.modifiable)
   	   	{
	   		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   	   	
	   this.accessSet();
	   // Same bookkeeping as noteSet(), written inline.
	   if (conNode.setConcept())
	   {
	 	core.setUp();
		state += 1;
		return true;
	   }
	  
   	return false;
   }

    
   public boolean setConception(Association conventionsAsso, int category, int revert, PList organCluster) throws IOException 
   {
   		return setConception(conventionsAsso, category, revert, conventionsAsso.absolute, organCluster);
   }

   
   public boolean setConception(Association conventionsAsso, int category, int revert, boolean nonWriteThrough, PList organCluster) throws IOException 
   {   
   	Node cNode;
	int order;
	boolean seeRoot;
	
	if (!this.core.modifiable)
	{
		throw new SecurityException("\nNon-modifiable file " + core.path);
	}
   
	testDependence(conventionsAsso, organCluster);   
	
	if (!conventionsAsso.has())
	{
		return false;
	}
	
	order = this.depends(conventionsAsso);
	
	// When both sides address the same place, the call is handed to setConnection with the same
	// arguments.
	if (order == 0)
	{
			return this.setConnection(conventionsAsso, category, revert, nonWriteThrough, organCluster);
	}
	
	if (order > 0)
	{
		conventionsAsso = conventionsAsso.get();
	}
   
	this.accessSet();  
	
	// An empty source view means the con node itself receives the conception.
	seeRoot = conventionsAsso.seeTrace.next == null;
	
	cNode = seeRoot ? conNode : conNode.setTrace(conventionsAsso.seeTrace);
 
    if (!cNode.setNodeConception(conventionsAsso.seeNode, category, nonWriteThrough, organCluster))
    {
		return false;
	}
	
	noteSet();
	return true;
   }

   
   public boolean setConception(Association conventionsAsso, int category, PList organCluster) throws IOException 
   {   
   		return this.setConception(conventionsAsso, category, conventionsAsso.sense, conventionsAsso.absolute, organCluster);
   }

   
   public boolean setConception(Association conventionsAsso, PList organCluster) throws IOException
   {  
   	return this.setConception(conventionsAsso, conventionsAsso.category, conventionsAsso.sense, conventionsAsso.absolute, organCluster);
   } 

   
   public boolean setConnect(int sign, Association conventionsAsso) throws IOException  
   {
	   return this.setConnect(sign, conventionsAsso, conventionsAsso.category, conventionsAsso.absolute);
   }

   
   public boolean setConnect(int sign, Association conventionsAsso, int limit) throws IOException 
   {
	   return this.setConnect(sign, conventionsAsso, limit, conventionsAsso.absolute);
   }

   
   public boolean setConnect(int sign, Association conventionsAsso, int limit, boolean nonWriteThrough) throws IOException 
   {   
	   	int order;
	
	   	if (!this.core.modifiable)
	   	{
		  	throw new SecurityException("\nNon-modifiable file " + core.path);
   		}
	    		   
	   this.testConnect(sign);   
	   
		if (!conventionsAsso.has())
		{
			return false;
		}
		   
		order = this.depends(conventionsAsso);
		// Unlike set(), order 0 is also copied out with get() instead of returning early.
		if (order >= 0)
		{
			   conventionsAsso = conventionsAsso.get();
		}
	   
	   this.accessSet();
	 
	   if (conNode.setConnectNode(sign, conventionsAsso.seeTrace, conventionsAsso.seeNode, limit, nonWriteThrough)) 
	 {
		   	this.noteSet();
		  return true;
	 }
	   
	   return false;   
   }

   
   public boolean setConnect(int sign, Concept expressionCont) throws IOException
   { 
	   	if (!this.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
   		this.testConnect(sign);
		
		this.accessSet();
	   
		if (conNode.setConnectNode(sign, expressionCont.identifier, null, 0, false))
		{
			this.noteSet();
			return true;    
		}
		
	   return false;
   }

   
   public boolean setConnect(int sign, String name) throws IOException
   { 
   		return this.setConnect(sign, new Concept(name));
   }

   
   public void setConnect(PList clusterList) throws IOException
   {
     Association asso;
	 Trace trace;
	 
	 if (!this.core.modifiable)
	 {
		 throw new SecurityException("\nNon-modifiable file " + core.path);
	 }
	 testDependence(clusterList);
	 
	 Long1 memory = PN.initMemory();
	 // Each element is connected once for every sign among its types.
	 for (asso = (Association) clusterList.getFirst(); clusterList.hasCurrent(); asso = (Association) clusterList.getNext())
	 {
		 for (trace = clusterList.getTypes(); trace != null; trace = trace.next)
		 {
			setConnect(trace.sign, asso);
			PN.controlMemory(memory, this, asso, clusterList);
		 }
	 }
      
   }

   
   public boolean setConnection(int sign, PList organCluster) throws IOException
   {   
	   return this.setConnection(sign, absolute, organCluster);
   }

   
   public boolean setConnection(int sign, boolean nonWriteThrough, PList organCluster) throws IOException
   {  
   		Domain domain;
   		
   		if (!this.core.modifiable)
   		{
	  		throw new SecurityException("\nNon-modifiable file " + core.path);
		}
   		
   		this.testDependence(organCluster);
		
    	domain = new Domain(this);
		
	    return domain.setConnection(sign, nonWriteThrough, organCluster);
   }

   
   public boolean setConnection(Association conventionsAsso, int sign, int limit, PList organCluster) throws IOException
   {
	   return this.setConnection(conventionsAsso, sign, limit, conventionsAsso.absolute, organCluster);
   }

   
   public boolean setConnection(Association conventionsAsso, int sign, int revert, boolean nonWriteThrough, PList organCluster) throws IOException
   {
   	Domain					domain;
   	
   	if (!this.core.modifiable)
   	{
  		throw new SecurityException("\nNon-modifiable file " + core.path);
	}
    										 
	testDependence(conventionsAsso, organCluster);
	   
	domain = new Domain(this, conventionsAsso);
	
	return domain.setConnection(sign, revert, nonWriteThrough, organCluster);
   }

   
   public boolean setConnection(Association conventionsAsso, int sign, PList organCluster) throws IOException
   {
   	 return this.setConnection(conventionsAsso, sign, conventionsAsso.sense, conventionsAsso.absolute, organCluster);
   }

   
   public boolean setConnection(Association link, PList cluster) throws IOException
   {
	   return this.setConnection(link, link.category, link.sense, link.absolute, cluster);
   }

   
   public boolean setConnection(PList cluster) throws IOException
   {
	   return this.setConnection(this.category, this.absolute, cluster);
   } 

   
   public void setSense()
   {
   		sense = 62;
   }

   
   public void setSense(int sense)
   {
   		this.sense = sense;
   }

   
   public void setSense(int category, int sense)
   {
   		this.category = category;
		this.sense = sense;
   }

   
   public void store() throws IOException
   {
     core.store();
   }

   
   static void testConnect(int sign)
   {
      	// Signs outside PN.LOWER_CONNECTION..PN.UPPER_CONNECTION throw
      	// NonRecognizableConnectException.
      	if (sign < PN.LOWER_CONNECTION) 
      	{
        	throw	new NonRecognizableConnectException
					("\nconnect < PN.LOWER_CONNECTION (See Sav.PN)");
     	}
        if (sign > PN.UPPER_CONNECTION) 
        {
       	 throw	new NonRecognizableConnectException
				 ("\nconnect > PN.UPPER_CONNECTION (See Sav.PN)");
	   	}
   }
   
   
   void testConnect(PList clusterList) throws IOException
   {   
   	Association cluster;
	Trace branch;
	
	// commonType ends one below the smallest sign seen, e.g. a smallest sign of 59 gives 58; with
	// no signs it stays 62.
	clusterList.commonType = 62;
	
	for (cluster = (Association) clusterList.getFirst(); clusterList.hasCurrent(); cluster = (Association) clusterList.getNext())
	{
		for (branch = clusterList.getTypes(); branch != null; branch = branch.next)
		{
		   	int sign = branch.sign;
						
	  		testConnect(sign);
						
		  	if (clusterList.commonType >= sign)
			{
		  		clusterList.commonType = sign - 1;
		  	}
		}
		
		if (cluster != null)
		{
	    	// has() resolves each element's nodes before use; its result is not checked here.
	    	cluster.has();
		}
	}
	
   }

   
   void testDependence(Association conventionsAsso, PList organCluster) throws IOException
   {   
   		Association link, copy;
		Trace branch;
	  
		organCluster.commonType = 62; 
		
		for (link = (Association) organCluster.getFirst(); organCluster.hasCurrent(); link = (Association) organCluster.getNext())
	 {
		for (branch = organCluster.getTypes(); branch != null; branch = branch.next)
		{
	  		int sign = branch.sign;
						
	  		testConnect(sign);
						
	  		if (organCluster.commonType >= sign)
			{
	  			organCluster.commonType = sign - 1;
	  		}
		}
	  		
		if (link != null)
		{
	  		link.has();
			// An element that overlaps this place or the conventions place is swapped for a
			// detached copy, so the writes that follow read from a separate store.
			if ((this.depends(link) >= 0) || (conventionsAsso.depends(link) >= 0))
			{
		  		copy = link.get();
		  		// The copy keeps the element's sense, which get() does not carry over because it
		  		// builds a default association.
		  		copy.setSense(link.getSense());
		  		organCluster.update(organCluster.getType(), copy);
	  		}
		}
	 }
   }

   
   void testDependence(PList clusterList) throws IOException
   {   
   	Association link, copy;
	Trace branch;
	
	clusterList.commonType = 62;
	
	for (link = (Association) clusterList.getFirst(); clusterList.hasCurrent();	link = (Association) clusterList.getNext()) 
	{
		   	for (branch = clusterList.getTypes(); branch != null; branch = branch.next)
			{
				int sign = branch.sign;
						
				testConnect(sign);
						
				if (clusterList.commonType >= sign)
				{
					clusterList.commonType = sign - 1;
				}
		  	}
		
		   	if (link != null) 
		   	{
		   		link.has();
			  	// Same swap as above, checked against this place only.
			  	if (this.depends(link) >= 0)
			  	{
					copy = link.get();
					copy.setSense(link.getSense()); 
					clusterList.update(clusterList.getType(), copy);
			  	}
		   }
	}
   }
   
   
   public String toString()
	 {
		String theResult = "";
		// An IOException is printed and an empty string is returned.
		try 
		{
			theResult = this.toString(this.category);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return theResult;
	 }
   
   public String toString(int category) throws IOException
   {
			String theResult;
			StringWriter writer;
        	writer = new StringWriter();
        	this.print(new PrintWriter(writer),category,0,false,true);
			theResult = writer.getBuffer().toString();
			return theResult;
	 }

   
   public void unclone()
   {
   		core.reset();
   }
      
   
   public Association uncon()
   {   
	   // At the base there is nothing to undo, so the call returns unchanged.
	   if (conRoute.empty())
	   {
			return this;
	   }
				
	   Trace trace1 = new Trace();    
	   conTraceEnd = (Trace) conRoute.pop(); 
	   // When the popped end's sign is 57 or less, the cut-off steps become curTrace and curNode
	   // takes the node just left, so a getFirst()/getNext() loop that wraps con()/uncon() resumes
	   // from the concept it entered; a higher sign clears the cursor.
	   if (conTraceEnd.sign > 57)
	   {
		   	curTrace = null;
			curNode = null;
	   }
	   else
	   {
			trace1.next = conTraceEnd.next;
			curTrace = trace1;
			curNode = conNode;
	   }
	   
	   // The chain is cut after the popped end, while the cursor keeps the cut-off steps through
	   // trace1.
	   conTraceEnd.next = null ;
	   conNode = null ;
	   // The view saved by the matching con() comes back, and the nodes are looked up again by the
	   // next accession().
	   seeTrace = (Trace) seeRoute.pop();
	   seeNode = null;
	   state = -1;
	   return this;   
   }

   
   public void update(Observable observable, Object argument)
   {
 		// Observer callback from the core: the cached nodes are dropped so the next accession()
 		// resolves them again, but only when the fix node had been resolved.
 		state = -1 ;   
		if (fixNode != null)
		{
	  		fixNode = null;
	  		conNode = null;
	  		seeNode = null;
	  		curNode = null;
		}
   }

}
