package Sav.Processor;

class ClearNode extends NodeRecursion
{	boolean bResult;
	
	ClearNode(Node n0, int category, boolean absolute)throws java.io.IOException
	{	super(n0, category, absolute);
		start();
	}
	
	ClearNode(Node n0, Node n, int category, int sense, boolean absolute)throws java.io.IOException
	{	super(n0, n, category, sense, absolute);
		start();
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
		{	if(!n0.hasConcept() || !n.hasConcept(category))
				return true;
			if(absolute && (n.hasSign(PN.UPPER_NOTATION) || sense != PN.CONCEPTION))
				return true;	
			// bResult becomes true once any clear reports a change.
			bResult |= n0.clearConcept();
			return true;
		}

		boolean follow()throws java.io.IOException
		{	run(nn0, nn);
			// An empty child gives its block back to the file. Setting address to -1 stops a
			// second free, and the parent drops its sign.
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
		{	if(!n0.hasConcept(category) || (absolute && n0.hasSign(PN.UPPER_NOTATION)))
				return true;
			bResult |= n0.clearConcept();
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
}
