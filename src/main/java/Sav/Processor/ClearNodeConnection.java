package Sav.Processor;

class ClearNodeConnection extends NodeRecursion
{	boolean bResult;
	PList lAss;
	Attendant att;

	ClearNodeConnection(Node n0, int category, boolean absolute, PList lAss)throws java.io.IOException
	{	super(n0, category, absolute);
		this.lAss = lAss;
		att = new Attendant(lAss);
		start();
	}
	
	ClearNodeConnection(Node n0, Node n, int category, int sense, boolean absolute, PList lAss)throws java.io.IOException
	{	super(n0, n, category, sense, absolute);
		this.lAss = lAss;
		att = new Attendant(lAss);
		start();
	}
	
	/**
	 * A null association clears every connection of each type. Otherwise only those matching its
	 * trace, node, category, sense and absolute flag are cleared.
	 */
	void init1(NodeIterator ni, Node n0)throws java.io.IOException
	{	Association seeAss = (Association)lAss.getFirst();
		Trace t;
		while(lAss.hasCurrent())
		{	for(t=lAss.getTypes(); t!=null; t=t.next)
			{	if(seeAss == null)
				{	bResult |= n0.clearConnectNode(t.sign);
					// Stops once the node is empty, since nothing is left to clear.
					if(n0.count == 0)
						return;
					// Memory is checked after each clear, with the attendant's connected nodes
					// passed along.
					PN.controlMemory(ni.oMem, n0, ((Attendant)ni.att).ln);
					continue;
				}
				bResult |= n0.clearConnectNode(t.sign, seeAss.seeTrace, seeAss.seeNode, seeAss.category, seeAss.sense, seeAss.absolute);
				if(n0.count == 0)
					return;
				PN.controlMemory(ni.oMem, n0, ((Attendant)ni.att).ln);
			}
			seeAss = (Association)lAss.getNext();
		}
	}
	
	void run(Node n0, Node n)throws java.io.IOException
	{	if(n0.deploy() == 0 || n.deploy() == 0)
			return;
		new Cycle(n0, n);
	}
	
	void run0(Node n0)throws java.io.IOException
	{	if(n0.deploy() == 0)
			return;
		new Cycle0(n0);
	}
	
	class Cycle extends NodeCycle
	{
		Cycle(Node n0, Node n)throws java.io.IOException
		{	super();
			this.n0 = n0;
			this.n = n;
			start();
		}
		
		boolean init()throws java.io.IOException
		{	ni.setAttendant(att);
			if(!n0.hasConcept() || !n.hasConcept(category))
				return true;
			if(absolute && (n.hasSign(PN.UPPER_NOTATION) || sense != PN.CONCEPTION))
				return true;	
			init1(ni, n0);
			return true;
		}

		boolean follow()throws java.io.IOException
		{	run(nn0, nn);
			if(nn0.count == 0)
			{	if(nn0.address >= 0)
				{	nn0.core.aFile.free(nn0.address);
					nn0.address = -1;
				}
				n0.clearSign(nn0.sign);
			}
			return true;
		}
	}
	
	class Cycle0 extends NodeCycle0
	{
		Cycle0(Node n0)throws java.io.IOException
		{	super();
			this.n0 = n0;
			start();
		}
		
		boolean init()throws java.io.IOException
		{	ni.setAttendant(att);
			if(!n0.hasConcept(category) || (absolute && n0.hasSign(PN.UPPER_NOTATION)))
				return true;
			// Nodes lacking the list's common type hold none of the connections, so they are
			// skipped.
			if(!n0.hasConcept(lAss.commonType))
				return true;
			init1(ni, n0);
			return true;
		}

		boolean follow()throws java.io.IOException
		{	run0(nn0);
			if(nn0.count == 0)
			{	if(nn0.address >= 0)
				{	nn0.core.aFile.free(nn0.address);
					nn0.address = -1;
				}
				n0.clearSign(nn0.sign);
			}
			return true;
		}
	}
	
	class Attendant extends NodeIteratorAttendant
	{	PList ln = new PList();
	
		/**
		 * Gathers each non-null association's connected node so store() can persist them; null
		 * entries are skipped.
		 */
		Attendant(PList ass)
		{	Association as = (Association)ass.getFirst();
			while(ass.hasCurrent())
			{	if(as != null && as.conNode != null)
					ln.add(as.conNode);
				as = (Association)ass.getNext();
			}
		}
		
		void store()throws java.io.IOException
		{	Node n2 = (Node)ln.getFirst();
			while(ln.hasCurrent())
			{	n2.store();
				n2 = (Node)ln.getNext();
			}
		}
	}
}
