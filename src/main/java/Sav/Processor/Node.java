/*
 * Keeps one entry of a tree of sign-keyed nodes whose content is either decoded in memory
 * (`descendant` or the 32-slot `posterity`) or still encoded in a byte block, possibly stored
 * apart at an address in `core.aFile`. `deploy` decodes a block on first use and creates children
 * that point into the same buffer, so any query or edit must deploy a node before reading `count`,
 * `first` or `last`. Edits go through `setSign`/`setIndex` and `clearSign`/`clearIndex`, and
 * `setChange` marks the node and its ancestors so that `pack` will re-encode them. `pack` only
 * computes sizes and head bytes and decides which children are saved apart. `save`, `save1`,
 * `save2`, `save3` and `store` then lay the bytes out and write blocks to the file. Adding or
 * removing a sign above 57 moves a `power` counter up the ancestors, and many searches and edits
 * are handed to helper classes whose result is read from `bResult`, `nResult` or `lResult`.
 */
package Sav.Processor;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

class Node implements Cloneable{
    
Node ancestor;	// parent node
int notation;	// type notation of this node
int sign;		// sign on parent node (ancestor)
int count = 0;	// -1 not deployed
				// 0 node is empty
				// 1 single descendant
				// >1 array of descendants
int nextType;	// type bit (0x20) of the descendant signs
/**
 * Lowest child sign including the type bit; for a single child it is that child's full sign, and
 * comparisons such as `last < 56` rely on the full value.
 */
int first;
int last;
Node descendant;	// if count == 1
/**
 * Always allocated with 32 slots and indexed by `sign & 0x1f`, so the type bit is not part of the
 * slot number.
 */
Node posterity[];	// array of descendants, if count > 1
/**
 * Set by `setChange` together with `size` 0 and a null `block`, meaning the encoded form is stale;
 * `save1` resets it once the node is written.
 */
boolean changed;
Core core;
/**
 * A positive onset means the node's bytes still lie verbatim inside a loaded block, which lets
 * `save1` copy them without re-encoding.
 */
int onset;	// node onset in block
int size;		// size of node block
byte block[];	// encoded node block
int address = -1;	// block address in file, if address >= 0
long power;	// node power
/**
 * Encoded chain holding the value of `power`; `restorePower` decodes it back, and in a vector
 * block it occupies slot 0.
 */
Node powerNode;	// encoded node power

// Create unknown branch and deploy it on demand
Node( ){
	sign = 50;
}
/**
 * A sign above 31 carries the type bit and serves as its own notation, the same rule `propagate`
 * applies.
 */
Node( int sign ){
	this.sign = sign;
	if( sign > 31)
		notation = sign;
}

Node( Core core ){
	this.core = core;
	notation = 50;
    sign = 50;
}

Node( Core core, int sign ){
	this.core = core;
	this.sign = sign;
	if( sign > 31)
		notation = sign;
}

// Create node from encoded block, deployed on demand
Node(byte block[], int onset, int size) {
	// A zero size means there is nothing to decode, so the node is empty at once; otherwise
	// `count` -1 postpones decoding until `deploy` reads `block` from `onset`.
	if(size == 0){
		count = 0;
	}else{
		count = -1;
		this.size = size;
		this.onset = onset;
		this.block = block;
	}
}

// Convert branch nodes from relative to absolute vector
boolean absolutizeClassNode(boolean testRoot) throws IOException{
	// The helper does the conversion in its constructor and leaves the answer in `bResult`.
	return new AbsolutizeClassNode(testRoot, this).bResult;
}

boolean absolutizeClassNode(boolean testRoot, Node root, int intr, int extr) throws IOException{
	return new AbsolutizeClassNode(testRoot, this, root, intr, extr).bResult;
}

/**
 * Empties the concept child's subtree, frees its separately stored block, then unlinks it and
 * marks the path changed; returns false when there is no concept.
 */
boolean clearConcept() throws IOException{
	if(!hasConcept())
		return false;
	Node node = getIndex(PN.CONCEPTION);
	if(node.deploy() != 0){
		node.clearSign();
		if( node.address >= 0){
			core.aFile.free(node.address);
			node.address = -1;
		}
	}
	clearIndex(PN.CONCEPTION);
	setChange();
	return true;
}

// Clear node from connection list
boolean clearConnectNode() throws IOException{
	boolean result = false;
    if(deploy() == 0 || last < 56)
    	return false;
	// With one child, `last` is that child's sign; the concept child is emptied but stays linked,
	// while any other connection sign is removed.
	if(count == 1){
		Node node = getIndex(last);
		boolean cleared = node.clearSign();
		if( node.address >= 0){
			core.aFile.free(node.address);
			node.address = -1;
		}
		if(last != PN.CONCEPTION)
			return clearSign(last);
		return cleared;
	}
	int sign;
	// Sign 56 falls in slot 24 (56 & 0x1f), so the scan starts there when the lowest child lies
	// below the connection range.
	if(first < 56){
		sign = 24;
	}else{
		first = 0;
		sign = first & 0x1f;
	}
	int upper = last & 0x1f;
	last = 0;
	for(int index = sign; index <= upper; ++index){
		Node node = posterity[index];
		if(node != null){
			result |= node.clearSign();
			if( node.address >= 0){
				core.aFile.free(node.address);
				node.address = -1;
			}
			// Slot 30 is treated as the concept slot: its subtree is emptied but the node stays,
			// and `last` records it.
			if(index == 30){
				last = PN.CONCEPTION;	// concept index is kept
			}else{
				--count;
				posterity[index] = null;
				result = true;
			}
		}
	}
	// Slot 25 is sign 57, so an upper slot above 25 means a sign above 57 was removed and the
	// power count must drop.
	if(upper > 25 && last != PN.CONCEPTION){
		lowerPower();
	}
	if(count == 0){
		posterity = null;
		return result;
	}
	// With one child left, `first` or `last` (whichever is non-zero) names it, and it moves from
	// the array to `descendant`.
	if(count == 1){
		if(first == 0){
			first = last;
		}else{
			last = first;
		}
		descendant = posterity[last & 0x1f];
		posterity = null;
		return result;
	}
	// A kept concept already fixed `last`; otherwise the highest remaining slot is searched for.
	if(last != 0)
		return result;
	int index;
	for(index = sign - 1; posterity[index] == null; --index);
	last = 0x20 | index;
	return result;
}

// Clear node in connection list
boolean clearConnectNode(int sign) throws IOException {
	Node node = getConnectNode(sign);
	if(node == null)
		return false;
	node.clearSign();
	
	if(node.address >= 0){
		core.aFile.free(node.address);
		node.address = -1;
	}
	if(sign == PN.CONCEPTION){
		return true;
	}else{
		return clearSign(sign);
	}
}

// Clear relations between source & destination
boolean clearConnectNode(int sign, Trace target, Node root, int intr, int extr, boolean absolute) throws IOException {
	Node node = getConnectNode(sign);
	if(node == null)
		return false;
	// The emptied connection child is removed, except for the concept, which is kept even when
	// empty.
	node.clearNode(target, root, intr, extr, absolute);
	if( node.count == 0 && sign != PN.CONCEPTION ){
		clearSign(sign);
	}
	return true;
}

/**
 * Unlinks a direct child without touching its content and keeps `count`, `first` and `last`
 * consistent; returns false when the slot is empty.
 */
boolean clearIndex(int sign) throws IOException{
	if(count == 0){
		return false;	// index not exists
	}else if(count == 1){
		// A single child is matched on its full sign, type bit included.
		if(first == sign){
			if(sign > 57){
				lowerPower();
			}
			count = 0;
			descendant = null;
			return true;
		}
		return false;	// index not exists
	}
	int first = this.first & 0x1f;
	int last = this.last & 0x1f;
	int index = sign & 0x1f;
	if(posterity[index] == null)
		return false;	// index not exists
	--count;
	// Dropping to one child moves the survivor to `descendant`, and both bounds take its sign.
	if(count == 1){
		if( index == first){
			this.first = this.last;
		}else{
			this.last = this.first;
		}
		descendant = posterity[this.first & 0x1f];
		posterity = null;
	}else{
		posterity[index] = null;
		// Bounds are moved inward to the next occupied slot; for example, with children in slots
		// 3, 7 and 9, removing 3 sets `first` to `nextType | 7`.
		if( index == first){
			while(posterity[++first] == null);
			this.first = nextType | first;
		}else if( index == last){
			while(posterity[--last] == null);
			this.last = nextType | last;
		}
	}
	// Power drops once no sign above 57 remains.
	if( sign > 57 && this.last <= 57){
		lowerPower();
	}
	return true;
}

/**
 * Called with `intr` as the sign when no root node is given.
 */
boolean clearNode(int sign, boolean absolute) throws IOException{
	return new ClearNode(this, sign, absolute).bResult;
}

boolean clearNode(Node root, int intr, int extr, boolean absolute) throws IOException{
	return new ClearNode(this, root, intr, extr, absolute).bResult;
}

// Clear node reached by trace, then clear the emptied trace
boolean clearNode(Trace target, Node root, int intr, int extr, boolean absolute) throws IOException{
	// With no trace steps past the head, this node is cleared; otherwise the node reached by
	// `getTrace` is.
	if(!hasSign())
		return false;
    Node node;
	if(target != null && target.next != null){
		node = getTrace(target);
		if(node == null)
			return false;
	}else{
		node = this;
	}
	boolean result;
	if(root == null){
		result = node.clearNode(intr, absolute);
	}else{
		result = node.clearNode(root, intr, extr, absolute);
	}
	// A node emptied at the end of the trace triggers `clearTrace`, which removes the now empty
	// nodes along the path.
	if(node.count == 0 && target != null){
		clearTrace(target);
	}
	if(count == 0 && address >= 0){
		core.aFile.free(address);
		address = -1;
	}
	return result;
}

boolean clearNodeConnection(int sign, boolean absolute, PList sourceList) throws IOException{ 
	return new ClearNodeConnection(this, sign, absolute, sourceList).bResult;
}

boolean clearNodeConnection(Node source, int intr, int extr, boolean absolute, PList sourceList) throws IOException{ 
	return new ClearNodeConnection(this, source, intr, extr, absolute, sourceList).bResult;
}

/**
 * Recursively empties the whole subtree, freeing each stored block, and marks this node and its
 * ancestors changed.
 */
boolean clearSign() throws IOException{
	if(deploy() == 0)
		return false;
	clearSignNode1();
	setChange();
	return true;
}

/**
 * Finds the sign through `getSign`, which handles the type levels, empties its subtree and then
 * unlinks it from the level where it lives.
 */
boolean clearSign(int sign) throws IOException{
	Node node = getSign(sign);
	if(node == null)
		return false;
	node.clearSign();

	// Same type as the children means a direct child; a lower type means the sign sits under the
	// intermediate child keyed by `notation`, which is dropped once it becomes empty. When the
	// sign equals this node's own notation, `getSign` returned this node and only its content is
	// cleared.
	if((sign & 0x20) == nextType){
		clearIndex(sign);
	}else if((sign & 0x20) < nextType){
		Node nodecls = getIndex(notation);
			nodecls.clearIndex(sign);
			if(nodecls.count == 0)
				clearIndex(notation);
	}
	setChange();
	return true;
}

/**
 * Depth-first clear: each descendant is emptied before its file block is freed, and the power
 * count drops first when a sign above 57 is present.
 */
void clearSignNode1() throws IOException{
	if(deploy() == 0)
		return;
	if(last > 57){
		lowerPower();
	}
	if(count == 1){
		Node node = descendant;
		node.clearSignNode1();
		if(node.address >= 0){
			core.aFile.free(node.address);
			node.address = -1;
		}
		descendant = null;
		count = 0;
	}else{
		int last = this.last & 0x1f;
		for(int index = first & 0x1f; index <= last; ++index){
			Node node = posterity[index];
			if(node != null){
				node.clearSignNode1();
				if(node.address >= 0){
					core.aFile.free(node.address);
					node.address = -1;
				}
			}
		}
		posterity = null;
		count = 0;
	}
}

// Clear empty nodes along the trace
Node clearTrace(Trace target) throws IOException{
    Trace trace = target.next;
	if(deploy() == 0)
		return this;
    if(trace == null)
		return this;
	// A step of a higher type than the children must equal this node's notation, and it is
	// consumed without descending.
	int notetr = trace.sign & 0x20;
    if(nextType < notetr){
		if(notation != trace.sign)
			return this;
		return clearTrace(trace);
    }
	int notation;
    // When the children are of a higher type, the path goes through the notation child and the
    // same step is retried there, which is why `trace` rewinds to `target`.
    if(nextType > notetr){
		notation = this.notation;
		trace = target;
    }else{
		notation = trace.sign;
    }
    Node nodecls = getIndex(notation);
	if(nodecls == null)
		return this;
	// For a number step, the zero-sign levels of the trace and of the tree are aligned by skipping
	// the difference on whichever side is deeper.
	if(trace.sign == PN.NUMBER){
		int degreecls = nodecls.getDegree();
		int degree = getTraceDegree( trace);
		if(degreecls < degree){
			trace = getTraceFooting( trace, degree - degreecls);
			if(trace == null)
				return this;
		}else if(degreecls > degree){
			nodecls = nodecls.getFooting(degreecls - degree);
			if(nodecls == null)
				return this;
		}
	}
    Node node = nodecls.clearTrace(trace);
    // The intermediate is kept while it still has content; otherwise its block is freed and its
    // sign removed.
    if(nodecls.count != 0)
		return node;
	if(nodecls.address >= 0){
		core.aFile.free(nodecls.address);
		nodecls.address = -1;
	}
    clearSign(notation);
	return this;
}

/**
 * Deep copy: `super.clone` copies every field, including `address` and `core`, then each decoded
 * child is cloned with the copy as parent. The whole block is duplicated so `onset` stays valid in
 * the copy.
 */
public Object clone(Node parent) {
	Node clone = null;
    try {
        clone = (Node)super.clone();
    } catch (CloneNotSupportedException e) {
        e.printStackTrace();
    }

	// clone descendants
	{
		if(count == 1){
		    clone.descendant = (Node)descendant.clone(clone);
		}else if(count > 1){
			clone.posterity = new Node[32];	// create new node array
			for(int index = first & 0x1f, to = last & 0x1f; index <= to; ++index){
			    if(posterity[index] != null)
			    	clone.posterity[index] = (Node)posterity[index].clone(clone);
			}
		}
		clone.ancestor = parent;
	}
	
	// copy encoded block
	{
		if(block != null){
			clone.block = new byte[block.length];
			System.arraycopy(block, 0, clone.block, 0, block.length);
		}
	}
	
	return clone;
}

// save changes and close node
// returns true if node was replaced by its address
boolean close() throws IOException{
	save();
	core.aFile.close();
	if(address < 0) return false;
    ploy();
    onset = 0;
    block = new byte[4];
    size = PN.writeAddress (address, block, 0);
    address = -1;
	return true;
}

/**
 * Returns false only when both nodes are non-empty, both have untyped children, and their
 * notations differ.
 */
boolean correlates(Node target) throws IOException{
	if(deploy() == 0)
		return true;
	if(target.deploy() == 0)
		return true;
	if(this.nextType == 0 && target.nextType == 0
			&& this.notation != target.notation){
		return false;
	}
	return true;
}

Trace defTrace() {
	return defTrace( null);
}

// Returns trace from root node to this node
Trace defTrace( Node root) {
	Trace trace = new Trace();
	Node node = this;
	while(node != root){
		trace.sign = node.sign;
		node = node.ancestor;
		Trace parent = trace;
		trace = new Trace();
		trace.next = parent;
	}
// A first step of 31 or below is preceded by the notation of the node the climb stopped at.
if(trace.next != null && trace.next.sign <= 31){
	trace.sign = node.notation;
	Trace parent = trace;
	trace = new Trace();
	trace.next = parent;
}
	return trace;
}

// define power of this node from its descendants
void definePower() {
	if(first > 57) return;
	Node node;

	if(last > 57){
		power = 1;
	}

	if(count == 1){
		node = descendant;
		power = node.power;
		if(last < 57){
			node.power = 0;
		}
		return;
	}
	int first = this.first & 0x1f;
	int last;
	// When `last` reaches 57 or more, slot 25 (sign 57) supplies the starting value and the
	// summing loop stops below it.
	if(this.last < 57){
		 last = this.last & 0x1f;
		}else{
		last = 25;
		node = posterity[last--];
		if(node != null){
			power = node.power;
		}
	}
	for(int index = first; index <= last; ++index){
		node = posterity[index];
		if(node != null){
		    power += node.power;
		    node.power = 0;
		}
	}
}

/**
 * Deletes the backing file, then leaves the node empty with no block, no address and nothing
 * pending.
 */
boolean delete() throws IOException{
	core.aFile.close();
	if(!core.aFile.delete())
		return false;
    ploy();
    size = 0;
    block = null;
    onset = 0;
    count = 0;
    address = -1;
    changed = false;
	return true;
}

/**
 * Returns 0 for the same node or for traces that end together, -1 for different files or diverging
 * paths, 1 when the second node's trace goes on past the common part, and 2 otherwise.
 */
int depends(Node node) {
	if(this == node)
		return 0;
	// Different cores count as the same file when both absolute paths are known and equal.
	if(core != node.core){
		String path1 = core.aFile.getAbsolutePath();
		String path2 = node.core.aFile.getAbsolutePath();
		if(path1 == null || path2 == null){
			return -1;
		}else if(!path1.equals(path2)){
			return -1;
		}
	}
	Trace trace1 = defTrace();
	Trace trace2 = node.defTrace();
	Concept.normal(trace1);
	Concept.normal(trace2);
	Trace bound1 = new Trace();
	Trace bound2 = new Trace();
	if(!trace1.equals(trace2,bound1,bound2))
    	return -1;
	if(bound1.next == bound2.next)	// both of traces are finished
    	return 0;
	if(bound2.next != null){
		return 1;
	}
	return 2;
}

// Self-deployment node from buffer into memory
synchronized int deploy() throws IOException {
	if(count >= 0)
		return count;	// already deployed

	Int1 value = new Int1(0);
	int n = onset;			// current position in block
	byte[] buffer = block;
	
	if(buffer == null){
		count = 0;
		return count;
	}

	int c = buffer[n++] & 0xff;

	// An address head loads the referenced block from the file; that block starts with a size
	// prefix, and decoding continues after it.
	if(c >= PN.ADDRESS){	// block is node address
		PN.readAddress(block, onset, value);	// address
		address = value.value;						// block address
		buffer = block = core.aFile.read(address);	// read node block
		if(buffer == null){
			count = 0;
			address = -1;
			return count;
		}
		n = PN.readSize(block, 0, value);	// size
		size = value.value;
		onset = n;
		// A node saved empty has no content, only what save appends after it.
		if(size == 0){
			count = 0;
			return count;
		}
        c = buffer[n++] & 0xff;
	}
	nextType = c & 0x20;
	// The low 4 head bits tell which of the four 8-slot mask bytes follow. For example, head bits
	// 0101 read mask bytes for slots 0–7 and 16–23, giving `last` = 2*8+7 = 23 before it is
	// scanned down to the highest set bit.
	if(c >= PN.VECTOR){		// bit mask of descendant signs
		int bitMask = 0;
		int mask;
		first = 3;
		for(int index = 0; index < 4; ++index){
			mask = 1 << index;
			if((c&mask) != 0){
				bitMask |= (buffer[n++] & 0xff) << (index<<3);
				if(first > index){
					first = index;
				}
				last = index;
			}
		}
		last = (last << 3) + 7;
		mask = 1 << last;
		for(; (bitMask&mask) == 0; mask >>>= 1, --last); 
		first <<= 3;
		mask = 1 << first;
		for(; (bitMask&mask) == 0; mask <<= 1, ++first);
		// With typed children, bit 0 marks the power record rather than a child, so it is read
		// into `powerNode` and the scan resumes from slot 1.
		if(nextType > 0 && first == 0){	// power block comes first
            n = PN.readSize(buffer, n, value);
            int i = value.value;
            powerNode = new Node(buffer, n, i);
            n += i;
			++first;
			mask <<= 1;
			for(; (bitMask&mask) == 0; mask <<= 1, ++first);
			// If only one child remains beside the power record, it is kept as `descendant` with a
			// count of 1.
			if(first == last){
				count = 1;
		        n = PN.readSize(buffer, n, value);
		        i = value.value;
		        descendant = new Node(buffer, n, i);
				propagate(nextType | first, descendant);
				first |= nextType;
				last |= nextType;
				return count;
			}
		}
		count = 0;
		posterity = new Node[32];
		// Each child record is a size prefix followed by that many bytes; the child node points
		// into the same buffer without copying.
		for(int index = first; index <= last; ++index, mask <<= 1){
			if((bitMask&mask) != 0){
				++count;
		        n = PN.readSize(buffer, n, value);
		        int i = value.value;
		        posterity[index] = new Node(buffer, n, i);
		        n += i;
		        propagate(nextType | index, posterity[index]);
			}
	    }
		first |= nextType;
		last |= nextType;
		return count;
	}else{	// chain of signs
		int key;
		Node nodeDec = this;
		Node to;
		int n0 = n;
		// A packed chain stores depth-1 in the head's low 5 bits, and then 5-bit signs, least
		// significant bits first.
		if(c >= PN.SEQUENCE){	// several signs packed by 5 bits
			int degree = c & 0x1f;
			c = buffer[n++] & 0xff;
			int shift = 8;
			// `shift` counts the valid bits left in `c`; when fewer than 5 remain, the next byte
			// is shifted in above them.
			while(true){
				key = nextType | (c & 0x1f);
				c >>= 5;
				shift -= 5;
				if(degree-- == 0)
					break;
				to = new Node();
				nodeDec.count = 1;
				nodeDec.nextType = nextType;
				nodeDec.first = key;
				nodeDec.last = key;
				nodeDec.descendant = to;
				nodeDec.propagate(key, to);
				nodeDec = to;
				if((shift < 5)){
					c = (c | ((buffer[n++] & 0xff) << shift));
					shift += 8;
				}
			}
			// The rest of the data is `size` less the head byte and the `n - n0` bytes of packed
			// signs.
			to = new Node(buffer, n, size-1-(n-n0));	// rest of data
		}else{
			key = nextType | (c & 0x1f);
			to = new Node(buffer, n, size-1);	// rest of data
		}
		nodeDec.count = 1;
		nodeDec.nextType = nextType;
		nodeDec.first = key;
		nodeDec.last = key;
		nodeDec.descendant = to;
		nodeDec.propagate(key, to);
		return 1;
	}
}

// Free empty ancestors upward and clear their signs
Node freeAncestors() throws IOException{
	Node node = this;
    while(node.count == 0 && node.ancestor != null){
    	if(node.address >= 0){
    		core.aFile.free(node.address);
    		node.address = -1;
    	}
		int sign = node.sign;
        node = node.ancestor;
        node.clearSign(sign);
    }
	return node;
}

/**
 * A connection child counts only when it exists and is non-empty after deployment.
 */
Node getConnectNode(int sign) throws IOException{
    if(!hasConnectNode(sign) )
    	return null;
    return getIndex(sign);
}

Node getConnectNode(int sign, Trace target, Node root, int intr, int extr, int order, boolean absolute) throws IOException {
    Node node;
	node = getConnectNode(sign);
	if(node == null)
		return null;
	return node.getNode(target, root, intr, extr, order, absolute);
}

/**
 * Only defined for number nodes (otherwise -1): counts how many times the first child can be
 * followed while a node has untyped children.
 */
int getDegree() throws IOException{
	if(sign != PN.NUMBER)
		return -1;
	int degree = 0;
	Node node = this;
	do{
		if(node.deploy() > 0 && node.nextType == 0){
			node = node.getIndex(node.first);
			degree += 1;
		}else{
			break;
		}
	}while(true);
	return degree;
}

/**
 * Descends through slot-0 children `height` times; returns null if one is missing.
 */
Node getFooting(int height) {
	Node node = this;
	Node node0 = null;
	for(int index = 0; index < height; ++index){
	    node0 = node.getIndex(0);
	    if(node0 == null)
	    	return null;
	    node = node0;
	}
    return node;
}

/**
 * Does not deploy, so callers deploy first. With one child the full sign must match `first`; with
 * more, only the low 5 bits pick the slot.
 */
Node getIndex(int sign){
	if(count == 0){
		return null;
	}else if(count == 1){
		if(sign == this.first){	// has index only first branch
			return descendant;
		}else{
			return null;
		}
	}
	return posterity[sign&0x1f];
}

/**
 * Follows the trace through the type levels as `getTrace` does; when the trace ends or a step is
 * missing, the search continues with `nextNode`.
 */
Node getNextNode(int sign, Node up, Trace target) throws IOException{
	if(deploy() == 0)
		throw new IndexOutOfBoundsException("\nUnexpected empty node\nSystem error, please direct to TechCenter");
	if(target.next == null){
		return nextNode(sign, up);
	}
	Node node = null;
	int notetr = target.next.sign & 0x20;
	if(nextType < notetr){
		if(notation != target.next.sign)
			return nextNode(sign, up);
		else
		return getNextNode(sign, up, target.next);
	}else if(nextType > notetr){
		node = getIndex(notation);
	}else
		node = getIndex(target.next.sign);
	if(node == null)
		return nextNode(sign, up);
	return node.getNextNode(sign, up, target.next);
}

Node getNode (int sign, boolean absolute) throws IOException{
	return new GetNode(this, sign, absolute).nResult;
}

Node getNode(Node root, int intr, int extr, int order, boolean absolute) throws IOException{
	return new GetNode(this, root, intr, extr, order, absolute).nResult;
}

// Extract node reached by trace
Node getNode(Trace target, Node root, int intr, int extr, int order, boolean absolute) throws IOException{
	if(!hasSign())
		return null;
	Node node;
	if(target != null && target.next != null){
		node = getTrace(target, intr);
		if(node == null)
			return null;
	}else{
		node = this;
	}
	if(root == null)
		return node.getNode(intr, absolute);
	return node.getNode(root, intr, extr, order, absolute);
}

Node getNodeBy(int sign, boolean absolute, PList sourceList) throws IOException{
	return new GetNodeBy(this, sign, absolute, sourceList).nResult;
}

Node getNodeBy(Node root, int intr, int extr, boolean absolute, PList sourceList) throws IOException{
	return new GetNodeBy(this, root, intr, extr, absolute, sourceList).nResult;
}

// return destination node connections to source node
Node getNodeConnection(int sign, PList sourceList) throws IOException{
	return new GetNodeConnection(this, sign, sourceList).nResult;
}

// return destination node connections to root node, or null if none
Node getNodeConnection(Node root, int intr, int extr, PList sourceList) throws IOException{
	// An empty helper result is reported as null.
	Node node = new GetNodeConnection(this, root, intr, extr, sourceList).nResult;
	if(node.count == 0)
		return null;
	return node;
}

// return list of destination connections,
// see getNodeConnection( root)
PList getNodeConnectionList(int sign, PList sourceList) throws IOException {
	return new GetNodeConnectionList(this, sign, sourceList).lResult;
}

PList getNodeConnectionList(Node root, int intr, int extr, PList sourceList) throws IOException {
	return new GetNodeConnectionList(this, root, intr, extr, sourceList).lResult;
}

// return destination node power
long getNodePower(int sign, boolean absolute) throws IOException{
	return new GetNodePower(this, sign, absolute).lResult;
}

long getNodePower(Node root, int intr, int extr, boolean absolute) throws IOException{
	return new GetNodePower(this, root, intr, extr, absolute).lResult;
}
/**
 * Resolves a sign across type levels. For example, with typed children (0x20) and an untyped sign
 * such as 5, the lookup continues under the child keyed by `notation`; a sign of a higher type is
 * matched by this node's own notation.
 */
Node getSign(int sign) throws IOException{
	if(deploy() == 0)
		return null;
	if(nextType < (sign & 0x20)){
		if(notation == sign){
			return this;
		}else{
			return null;
		}
	}
	if(nextType > (sign & 0x20)){
		Node node = getIndex(notation);
		if(node == null)
			return null;
		return node.getSign(sign);
	}
	return getIndex(sign);
}

Node getTrace(Trace target) throws IOException{
	return getTrace(target, 62);
}

// Returns node reached by trace (see defTrace)
Node getTrace(Trace target, int maximum) throws IOException{
	Node node = this;
	Node node0;
	Trace trace = target.next;
	while(trace != null){
		if(deploy() == 0)
			return null;
		if(trace.sign > maximum)
			return null;
		node0 = node.getSign(trace.sign);
		if(node0 == null)
			return null;
		node = node0;
		// Number steps are aligned with the tree's zero levels as in `clearTrace`, so differing
		// chain depths still meet.
		if(trace.sign == PN.NUMBER && trace.next != null){
			int degreecls = node.getDegree();
			int degree = getTraceDegree( trace);
			if(degreecls < degree){
				trace = getTraceFooting( trace, degree - degreecls);
				if(trace == null)
					return null;
			}else if(degreecls > degree){
				node = node.getFooting( degreecls - degree);
				if(node == null)
					return null;
			}
		}
		trace = trace.next;
	}
	return node;
}

/**
 * Counts the consecutive steps after the head whose signs are 31 or below.
 */
int getTraceDegree(Trace target) {
	int degree = 0;
	Trace trace = target.next;
	while(trace != null){
		if(trace.sign > 31)
			return degree;
		degree += 1;
		trace = trace.next;
	}
	return degree;
}

/**
 * Advances over `height` steps that must all be sign 0; any other step gives null.
 */
Trace getTraceFooting(Trace target, int height) {
	Trace trace = target;
	for(int index = 0; index < height; ++index){
	    if(trace.next != null && trace.next.sign == 0){
	    	trace = trace.next;
	    }else{
	    	return null;
	    }
	}
	return trace;
}

// return true if is parent concept
boolean hasConcept() throws IOException{

 if (deploy() == 0)
			return false;

	// Children are ordered by sign, so a `last` below the concept sign rules out a concept child.
	if (last < PN.CONCEPTION)
		return false;

	if (last == PN.CONCEPTION)				// last sign is concept index
		return true;

	return hasSign(PN.CONCEPTION);
}

boolean hasConcept(int sign) throws IOException {

 if (deploy() == 0)
			return false ;

	// True when some child sign lies above `sign`, or when `sign` is the concept and that child
	// exists.
	return (last > sign || sign == PN.CONCEPTION && hasSign(PN.CONCEPTION));
}

boolean hasConnect(int sign) throws IOException {

 if (deploy() == 0)
			return false;

	if (last < sign)
		return false;

	return hasIndex(sign );
}

boolean hasConnectNode() throws IOException{

if (deploy() == 0)
			return false;

	// Below 56 there can be no connection children. With more than one child, each connection slot
	// is checked for deployed content.
	if (last < 56)
		return false;

	if (count > 1) {
		for (int index = PN.LOWER_CONNECTION; index <= PN.UPPER_CONNECTION; ++index) {
			Node node = posterity[index & 0x1f];
			if (node != null) {
				if (node.deploy() != 0)
					return true;	// connection is exists and deployed
			}
		}
		return false;	// connections not exists
	}

	// Here `last` is at least 56, so the single child is itself a connection.
	if (descendant.deploy() != 0)
		return true;	// connection is exists and deployed

	return false;		// connections not exists
}

boolean hasConnectNode(int sign) throws IOException {

	if (deploy() == 0)
		return false;

	if (last < sign)
		return false;

	Node node = getIndex(sign);
	if( node == null )
		return false;
	if( node.deploy() == 0)
		return false;
	return true;

}

boolean hasConnectNode(int sign, Trace target, Node root, int intr, int extr, int order, boolean absolute) throws IOException {
	Node node;
	node = getConnectNode(sign);
	if(node == null)
		return false;
	return node.hasNode(target, root, intr, extr, order, absolute);
}

boolean hasIndex(int sign) throws IOException {
	return getIndex(sign) != null;

}

boolean hasNode (Node root, int intr, int extr, int order, boolean absolute) throws IOException{
	return new HasNode(this, root, intr, extr, order, absolute).bResult;
}

/**
 * Without a root node, reaching the trace's end is enough for true.
 */
boolean hasNode(Trace target, Node root, int intr, int extr, int order, boolean absolute) throws IOException{
	if(!hasSign())
		return false;
	Node node;
	if(target != null && target.next != null){
		node = getTrace(target, intr);
		if(node == null)
			return false;
	}else{
		node = this;
	}
	if(root == null)
		return true;
	return node.hasNode(root, intr, extr, order, absolute);
}

boolean hasNodeConnection(int sign, PList sourceList) throws IOException{
	return new HasNodeConnection(this, sign, sourceList).bResult;
}

boolean hasNodeConnection(Node root, int intr, int extr, PList sourceList) throws IOException{
	return new HasNodeConnection(this, root, intr, extr, sourceList).bResult;
}

// Not empty node with first sign not above the given sign
boolean hasNotatNode(int sign) throws IOException{

	if(deploy() == 0)
		return false;
	return first <= sign;
}

boolean hasSign() throws IOException{
	return (deploy() != 0);
}

boolean hasSign(int sign) throws IOException{

 			return getSign(sign)!=null;
}

/**
 * Pushes this node's whole content down into a new child under `sign`, reparenting the old
 * children to it. The file address moves to the new node, except for a top node at address 0,
 * which keeps its own.
 */
void infix(int sign){
	Node node = new Node();
	node.count = count;
	node.nextType = nextType;
	node.first = first;
	node.last = last;
	node.descendant = descendant;
	node.posterity = posterity;
	node.changed = changed;
	node.onset = onset;
	node.size = size;
	node.block = block;
	if(address == 0 && ancestor == null){
		node.address = -1;
	}else{
		node.address = address;
		address = -1;
	}
	if(count > 1){
		int first = this.first & 0x1f;
		int last = this.last & 0x1f;
		for(int index = first; index <= last; ++index){
			Node node0 = posterity[index];
			if(node0 != null)
				node0.ancestor = node;
		}
		posterity = null;
	}else if(count == 1){
		descendant.ancestor = node;
	}
	count = 0;
	setIndex(sign, node);
}

/**
 * Inserts `height` slot-0 levels above the current content, then marks the node whose only child
 * holds the original content, together with its ancestors, as changed.
 */
void infixFooting(int height){
	if(height <= 0){
		return;
	}
	for(int index = 0; index < height; ++index){
		infix(0);
	}
	Node node = getFooting(height-1);
	node.setChange();
}

// Take over the content of the given node
void jam(Node source) throws IOException{

	// The source's address is kept only when this node has none. Otherwise it is freed, so that
	// one address never ends up with two owners.
	source.deploy();
	// The nested `if` belongs only to the source address check.
	if( source.address >= 0)
		if(this.address >= 0){
			core.aFile.free(source.address);
			source.address = -1;
		}else{
			this.address = source.address;
		}
	// A source whose only child is keyed by its notation is skipped, and the content is taken from
	// that child.
	if(source.count == 1 && source.first == source.notation){
		jam(source.descendant);
		return;
	}
	// A changed source's block no longer matches its content, so only the decoded fields are
	// taken.
	if( !source.changed){
		this.size = source.size;
		this.onset = source.onset;
		this.block = source.block;
	}
	this.count = source.count;
	this.changed = source.changed;
	this.nextType = source.nextType;
	this.first = source.first;
	this.last = source.last;
	this.descendant = source.descendant;
	this.posterity = source.posterity;
	// Moved children get this node as their parent, so later walks up reach this node and not the
	// source.
	if(this.count != 1){
		int first = this.first&0x1f;
		int last = this.last&0x1f;
		for(int index = first; index <= last; ++index){
			Node node = this.posterity[index];
			if(node != null){
				node.ancestor = this;
			}
		}
	}else{
		this.descendant.ancestor = this;
	}
}

// Return last node used meta-sign index (recursive)
Node lastNode(int sign) throws IOException{
	if(first > sign){
		return this;
	}
	Node node;
	int first = this.first & 0x1f;
	if(last > sign){
		node = null;
		for(int index = sign&0x1f; index >= first; --index){
			node = posterity[index];
			if(node != null)
				break;
		}
	}else{
		if(count == 1){
			node = descendant;
		}else{
			node = posterity[last&0x1f];
		}
	}
	if(node.deploy() == 0)
		return null;
	return node.lastNode(sign);
}
// decrease node power and that of ancestors
void lowerPower() {
	// Nodes with a sign of 57 or more, and the top node, hold a count: it is decoded from
	// `powerNode`, the encoded copy is dropped, and the count is decremented. Signs of 57 or below
	// pass the change on, so sign 57 does both.
	if(sign >= 57 || ancestor == null){
		restorePower();
		powerNode = null;
		power -= 1;
	}
	if(sign <= 57 && ancestor != null){
		ancestor.lowerPower();
	}
}

// Returns next node with concept below the given sign,
// searching not above upNode
Node nextNode(int sign, Node upNode) throws IOException{
	Node node;

	if(this.first <= sign) {
		if(this.count == 1)
			node = this.descendant;
		else
			node = this.posterity[this.first & 0x1f];

		if(node.deploy() != 0) {
			if(node.hasConcept(sign))
				return node;
			return node.nextNode(sign, upNode);
		}
	}else{
		node = this;
	}
	
	// Ancestors with a single child have no further siblings, so the climb simply continues past
	// them.
	up: while(node != upNode) {
		int index = node.sign & 0x1f;
		node = node.ancestor;
		// ancestor has >1 descendants
		if(node.count > 1) {
			int last;
			if(node.last > sign)
				last = sign & 0x1f;
			else
				last = node.last & 0x1f;
			// find next existing sibling
			do{
				if(++index > last)
					continue up;
			}while(node.posterity[index] == null);
			Node next = node.posterity[index];
			next.deploy();
			if(next.hasConcept(sign)){
				return next;
			}
			return next.nextNode(sign, upNode);
		}
	}
	return null;
}

/**
 * Computes `size` and builds only the head bytes in `block`; the children's bytes are laid out
 * later by `save1`. A node with size above 0 is already encoded and is left alone.
 */
void pack() throws IOException{
	if(count <= 0)
		return;
	if(this.size > 0) {// block is already encoded
		return;
	}
	if(this.power > 0 && this.powerNode == null){
		packPower();
	}
	// A power record needs typed children (see `deploy`), so untyped content is first pushed under
	// the notation.
	if(this.powerNode != null && this.nextType == 0){
		infix(this.notation);
	}
	if(this.count == 1 && this.powerNode == null){
		Node node = this.descendant;
		int depth = 1;
		// Collects up to 31 links of single untyped children into one packed head, stopping at
		// typed children or at a stored link that would overflow `maxPartition`.
		if(nextType == 0){
			// collect chain of single descendants
			while(node.count == 1){
				if(node.first == node.notation){
					node.jam(node.descendant);
				}
				if(node.nextType != 0 || node.address >= 0 && node.size + depth > PN.maxPartition){
					break;
				}
				node = node.descendant;
				if(++depth > 31){
					break;
				}
			}
			// A two-link chain would cost a head byte plus two packed bytes, three in all, while
			// two one-byte heads cost two, so it is not packed.
			if(depth == 2){
				node = this.descendant;
				depth = 1;
			}
		}
				if(depth != 1){ 	//	pack chain of signs by 5 bits
					// Each link takes 5 bits plus one head byte; for a depth of 3 this is
					// ceil(15/8)+1 = 3 bytes.
					size = ( int )Math.ceil(depth * 5.0 / 8.0) + 1;
					block  = new byte[size];
                    block[0]  = (byte)(PN.SEQUENCE | nextType | (depth - 1));
					int shift = 0;
					int data  = 0;
					int n  = 1;
					node = this.descendant;
					do{
						data |= (node.sign & 0x1f) << shift;
						if((shift += 5) > 7 ){
								block[n++] = ( byte )data;
								data >>= 8;
								shift -= 8;
						}
						if(--depth == 0)
							break;
						// Inner links now live only in this head, so their stored blocks are freed
						// and they are left marked changed with no block; `save1` then walks past
						// them.
						if(node.address >= 0){
							core.aFile.free(node.address);
								node.address  = -1;
						}
						if((node.changed) == false){	
						  node.changed = true;
						  node.size = 0;
						  node.block = null;
						  node.onset = 0;
						}
							node = node.descendant;
					} while(true);
					if(shift > 0) {

						block[n++] = (byte)data;
					}
				}else{		// packing node with one sign
							size = 1;
							block = new byte[size];
							block[0] = (byte)node.sign;
				}
			node.pack();
			// The chain end (or the only child) is inlined when it fits; otherwise it costs a
			// 3-byte address, or 4 above 2097151.
			if(node.address >= 0){		// inner node is saved apart
			  if(this.size + node.size <= PN.maxPartition) { 	// inner node fits into this block
					core.aFile.free(node.address);
					node.address = -1;
					this.size += node.size;
			  }else{
						if(node.address > 2097151) {	// address declared as int32
	                        this.size += 4;
						  }else{					// address declared as int24
	                        this.size += 3;
						  }
			  }
			}else{
			  if(this.size + node.size > PN.maxPartition) {// inner node must be saved apart
					node.address = core.aFile.alloc();
					node.changed = true;
					if(node.address > 2097151) {	// address declared as int32
	                    this.size += 4;
					}else{					// address declared as int24
	                    this.size += 3;
					}
			  }else{
					this.size += node.size;
			  }
			}
			return;
	}
	int bitMask = 0;				// mask of packed signs
	int indexAddress = -1;			// index of smallest descendant saved apart
	int indexSize = PN.maxPartition;			// its size
	int first = this.first & 0x1f;
	int last = this.last & 0x1f;
	// The power record takes mask bit 0. Each record adds its length plus a one-byte size prefix,
	// or two when the length exceeds 127, so a 200-byte child adds 202.
	if(this.powerNode != null){
		bitMask = 1;
		int length = powerNode.size;
		if(length > 127)
			this.size += length + 2;
		else
			this.size += length + 1;
	}
	if(this.count != 1){
		for(int index = first; index <= last; ++index){
			Node node = this.posterity[index];
			if(node != null){
				bitMask |= 1 << index;
		 		node.pack();
				int length;
				// Children already stored apart cost only their address, and the smallest one
				// within `minPartition` is remembered for pulling back in.
				if(node.address >= 0){
					if(node.size <= PN.minPartition && node.size < indexSize){
						indexAddress = index;
						indexSize = node.size;
					}
					length = (node.address > 2097151) ? 4 : 3;
				}else{
					length = node.size;
				}
				if(length > 127)
					this.size += length + 2;
				else
					this.size += length + 1;
			}
		}
	}else{
		Node node = this.descendant;
		bitMask |= 1 << (node.sign&0x1f);
		node.pack();
		int length;
		if(node.address >= 0){
			if(node.size <= PN.minPartition) {
				core.aFile.free(node.address);
				node.address = -1;
				length = node.size;
			}else if(node.address > 2097151){
				length = 4;
			}else{
				length = 3;
			}
		}else{
			length = node.size;
		}
		if(length > 127)
			this.size += length + 2;
		else
			this.size += length + 1;
	}
	// One mask byte is written per non-empty 8-slot group. For example, children in slots 3 and 20
	// set head bits 0101, so `maskLength` is 3.
	int maskLength = 1;
	int head = PN.VECTOR | nextType;
	int mask = 0xff;
	for(int index = 0; index < 4; ++index){
		if((bitMask & mask) != 0){
			++maskLength;
			head |= 1 << index;
		}
		mask <<= 8;
	}
	this.size += maskLength;
	this.block = new byte[maskLength];
	this.block[0] = (byte)head;
	int n = 1;
	for(int index = 0; index < 4; ++index){
		mask = bitMask & 0xff;
		if(mask != 0)
			this.block[n++] = (byte)mask;
		bitMask >>>= 8;
	}
	// take smallest descendants saved apart into this block while it fits
	while(indexAddress >= 0 && this.size - 2 + indexSize <= PN.maxPartition){
		Node node = posterity[indexAddress];
		if(node.address > 2097151) {	// address declared as int32
			this.size -= 4;
		}else{					// address declared as int24
			this.size -= 3;
		}
		core.aFile.free(node.address);
		node.address = -1;
		this.size += indexSize;
		if(indexSize > 127)
			++this.size;
		indexAddress = -1;
		indexSize = PN.maxPartition;
		if(this.size <= PN.minPartition){
			for(int index = first; index <= last; ++index){
				Node node0 = this.posterity[index];
				if(node0 != null && node0.address >= 0 && node0.size < PN.minPartition && node0.size < indexSize){
					indexSize = node0.size;
					indexAddress = index;
				}
			}
		}
	}
	// save largest descendants apart while this block is too large
	while(this.size > PN.maxPartition){
		int length = 0;
		Node node;
		if(this.count != 1){
			for(int index = first; index <= last; ++index){
				Node node0 = this.posterity[index];
				if(node0 != null && node0.count != 0 && node0.address < 0 && node0.size > length){
					mask = index;
					length = node0.size;
				}
			}
			node = this.posterity[mask];
		}else{
			node = this.descendant;
			length = node.size;
		}
		this.size -= length;
		if(length > 127)
			--this.size;
		node.address = core.aFile.alloc();
		node.changed = true;
		if(node.address > 2097151)
			this.size += 4;
		else
			this.size += 3;
	}
 }

/**
 * Encodes `power` as a trace chain in a new `powerNode` and packs it; an IOException is printed,
 * not passed on.
 */
void packPower() {
	
	powerNode = new Node(PN.POWER);
	powerNode.core = core;
	Trace trace = new Trace(power,PN.INDEX,PN.GRADE);
	try {
		powerNode.setTrace(trace);
		powerNode.pack();
	} catch (IOException e) {
		e.printStackTrace();
	}
}

    /* View node as unloaded
    * count = -1
    * descendant = null
    * posterity = null
    */
void ploy(){
     count = -1;
     descendant = null;
     posterity = null;
}

    /**
     * Prints "Node=" with the signs from the top joined by ':', then the subtree with each sibling
     * on a new line indented to its column.
     */
    void print() throws IOException{
		PrintWriter writer = new PrintWriter(System.out);
		print(writer);
    }

    void print(PrintWriter writer) throws IOException{
		writer.print("Node=");
		printAncestor(writer);
		writer.println();
		printDescendants(writer,0);
		writer.println();
		writer.flush();
    }

    void printAncestor(PrintWriter writer) throws IOException{
    	if(ancestor != null){
    		ancestor.printAncestor(writer);
    		writer.print(':');
    	}
    	writer.print(sign);
    }

/**
 * `len` is the current column; at column 0 the node's own sign is not printed again. Printing
 * deploys nodes as a side effect.
 */
void printDescendants(PrintWriter writer, int len) throws IOException{
	int first, last;
	Node node;
	String string = String.valueOf(sign);
	if(len != 0){
		writer.print(string);
		len += string.length();
	}
	if(deploy() <= 0)
		return;
	first = this.first&0x1f;
	last = this.last&0x1f;
	writer.print(':');
	++len;
	int count = 0;
	if(descendant == null) 
		for(int index = first; index <= last; ++index){
			 node = this.posterity[index];
			if(node != null){
				if(count++ != 0){
					printLineSpace(writer, len);
				}
				node.printDescendants(writer, len);
			}
		}
	else {
		 node = descendant;
		 node.printDescendants(writer,len);
	}
}

void printLineSpace(PrintWriter writer, int len) throws IOException {
	writer.println();
	for(int index = 0; index < len; ++index){
		writer.print(' ');
	}
}
/**
 * Links a new child. Signs of 56 and above get notation 50, typed signs below 56 are their own
 * notation, and untyped signs inherit this node's notation.
 */
void propagate(int sign, Node to){
	to.ancestor = this;
	to.core = core;
	to.sign = sign;
	if(sign >= 56){
		to.notation = 50;
	}else if(sign > 31){
		to.notation = sign;
	}else{
		to.notation = notation;
	}
}
/**
 * Drops unsaved changes of a stored node by unloading it and pointing its block at its address, so
 * the next `deploy` rereads the file.
 */
boolean restore() throws IOException{
	if(!changed)
		return false;
	if(address < 0)
		return false;
	changed = false;
    ploy();
    this.onset = 0;
    this.block = new byte[4];
    this.size = PN.writeAddress (address, block, 0);
    address = -1;
    return true;
  }

// restore node power from power node
long restorePower(){
	
	Node p;	

	if(power > 0) return power;
	if(powerNode == null) return 0;
	p = powerNode;
	try{
		while(p.deploy() != 0){
			p = p.descendant;
			power <<= 5;
			power |= p.sign;
		}
	}
	catch (IOException ioe) {
		ioe.printStackTrace();
		return -1;
	}
	return power;
}

/**
 * Writes the whole changed tree into one buffer of `blockLength` bytes at this node's address: a
 * size prefix, then the content laid out by `save1`.
 */
void save() throws IOException{
	if(!changed)
		return;
	if(address < 0)
		address = core.aFile.alloc();
	this.pack();
	core.aFile.openSaving();
	byte[] buffer = new byte[PN.blockLength];
	int n  = PN.writeSize(size, buffer, 0);
	save1( buffer,n);
	// At address 0, an extra address record is appended after the content when it fits in the
	// block.
	if(address == 0){
		Int1 i1 = new Int1(0);
		n = PN.readSize(buffer, 0, i1);
		if(n+i1.value+3 < PN.blockLength){
			PN.writeAddress (521, buffer, n+i1.value);
		}
	}
	core.aFile.write(buffer,address);
	core.aFile.closeSaving();
}

/**
 * Lays this node's bytes into `buffer` at `n`. Afterwards `block` is the buffer and `onset` points
 * to them, so the node can be unloaded and decoded again.
 */
void save1(byte[] buffer, int n) throws IOException{
	Node node;
	int first, last;
	if(count == 0){
		changed = false;
		return;
	}
	// Bytes still valid from a loaded block are copied verbatim; otherwise the head from `pack` is
	// copied and the children follow.
	if(onset > 0){
		System.arraycopy(block,onset,buffer,n,size);
		block = buffer;
		onset = n;
		return;
	}else{
		System.arraycopy(block,0,buffer,n,block.length);
		onset = n;
		n += block.length;
		block = buffer;
	}
	if(count == 1 && powerNode == null){
		node = descendant;
       // Chain links folded into the head (changed with size 0) are skipped; the chain end is
       // written either as an address or inline without a size prefix.
       while(node.count == 1 && node.size == 0 ){
    	   node.changed = false;
    	   node = node.descendant;
       }
       if(node.address >= 0){
    	   PN.writeAddress(node.address, buffer, n);
    	   node.save3();
       }else
        	node.save1(buffer, n);
		changed = false;
		return;
	}else if(powerNode != null){
		n = powerNode.save2(buffer, n);
	}
	if(count == 1){
		descendant.save2(buffer, n);
       }else{
		first = this.first&0x1f;
		last = this.last&0x1f;
		for(int index = first; index <= last; ++index){
		    node = this.posterity[index];
		    if(node != null){
			    n = node.save2(buffer, n);
		    }
		}
	}
	changed = false;
}
/**
 * Writes a size prefix followed by either the 3- or 4-byte address of a block stored apart (then
 * saved by `save3`) or the inline content; returns the offset after it.
 */
int save2(byte[] buffer, int n) throws IOException{
	if(address >= 0){
		n = PN.writeSize((address > 2097151)?4:3, buffer, n);
        n = PN.writeAddress (address, buffer, n);
		save3();
		return n;
	}
	n = PN.writeSize(size, buffer, n);
	save1( buffer,n);
	n = n+size;
	return n;
}

/**
 * Writes a changed node stored apart into its own block at its address.
 */
void save3() throws IOException{
	if(!changed)
		return;
	byte[] buffer = new byte[PN.blockLength];
	int n  = PN.writeSize(size, buffer, 0);
	save1( buffer,n);
	core.aFile.write(buffer,address);
}
/**
 * Follows the single-child chain to the first node that has a child sign above 57; a node with
 * sign 57 as a child is returned when the chain below it yields nothing.
 */
Node seekClassDefnNode() throws IOException{
	if(hasConcept(57)) return this;
	Node node = null;
	if(count == 1) {
		node = descendant.seekClassDefnNode();
		if(node == null && hasIndex(57))
				return this;
	}
	return node;
}
/**
 * Descends through single children until `hasConcept(sign)` holds or a node branches; returns null
 * for an empty node.
 */
Node seekKeyNode(int sign) throws IOException {
    if(hasConcept(sign))
    	return this;
    if(count <= 1){
    	if(count == 0)
    		return null;
        return descendant.seekKeyNode(sign);
    }
	return this;
}

/**
 * Marks this node and its ancestors changed and drops their encoded blocks so `pack` rebuilds
 * them; the climb stops at the first node already changed with size 0.
 */
void setChange(){
	Node node = this ;
do{
  if( node.changed ){
    if(node.size == 0) break;
  }
				node.changed =  true;
				node.onset =  0;
				node.size =  0;
				node.block =  null;
				node = node.ancestor;
	}while( node != null );
}

boolean setConcept() throws IOException{
	if(hasConcept())
		return false;
	Node node = new Node();
	setSign(PN.CONCEPTION, node);
	setChange();
	return true;
}
// Set node under connection sign
boolean setConnectNode(int sign, Trace target, Node root, int intr, boolean absolute) throws IOException{

	// An existing node under the sign is reused; otherwise an empty one is created and linked
	// first.
	Node node = this.getSign(sign);
	if(node == null){
		node = new Node();
		setSign(sign,node);
	}
	return node.setNode(target, root, intr, absolute);
}
Node setCorrelating(Node conn) throws IOException{
	if(this.correlates(conn)){
		return this;
	}
	// A non-correlating connection gets a new child keyed by its notation, and that child is
	// returned as the place to attach it.
	Node node = new Node();
	setIndex(conn.notation, node);
	return node;
}

/**
 * Returns the node `height` slot-0 levels down, creating any missing levels.
 */
Node setFooting(int height) {
	if(height == 0){
		return this;
	}
	Node node = getIndex(0);
	if(node == null){
		node = new Node();
		setIndex(0,node);
		return node.setFooting( height-1);
	}
	return node.setFooting( height-1);
}

/**
 * Adds a child without handling type levels (`setSign` does that); an occupied slot makes this a
 * no-op, and the given node is not linked.
 */
void setIndex(int sign, Node node){
    int first = this.first & 0x1f;
    int last = this.last & 0x1f;
	int index = sign & 0x1f;
	// The first child fixes `nextType` for all later children.
	if(count == 0){
		if(sign > 57){
			upperPower();
		}
		count = 1;
		this.nextType = sign&0x20;
		this.first = sign;
		this.last = sign;
		descendant = node;
		propagate(sign, node);
		return;
	}
	if(count == 1){
		if(first == index)
			return;
		posterity = new Node[32];
		posterity[first] = descendant;
		descendant = null;
	}
	if(posterity[index] != null)
		return;
	// The power count rises only when the first sign above 57 arrives.
	if(sign > 57 && this.last <= 57){
		upperPower();
	}
	++count;
	if(index < first){
		this.first = (nextType | index);
	
	}else if(index > last){
		this.last = (nextType | index);
	}
	posterity[index] = node;
	propagate(sign, node);
}
boolean setNode(Node root, int intr, boolean absolute) throws IOException {
	return new SetNode(this, root, intr, absolute).bResult;
}

// Set node reached by trace, or its concept if root is null
boolean setNode(Trace target, Node root, int intr, boolean absolute) throws IOException{

    Node node;
	deploy();
	if(target != null && target.next != null){
		node = setTrace(target);
	}else{
		node = this;
	}
	if(root == null){
			return node.setConcept();
	}
	return node.setNode(root, intr, absolute);
}

boolean setNodeConception(Node root, int intr, boolean absolute, PList sourceList) throws IOException { 
	return new SetNodeConception(this, root, intr, absolute, sourceList).bResult;
}

boolean setNodeConnection(int sign, boolean absolute, PList sourceList) throws IOException{
	return new SetNodeConnection(this, sign, absolute, sourceList).bResult;
}

boolean setNodeConnection(Node root, int intr, int extr, boolean absolute, PList sourceList) throws IOException{
	return new SetNodeConnection(this, root, intr, extr, absolute, sourceList).bResult;
}

/**
 * Adds a sign at the right type level; returns false if it already exists.
 */
boolean setSign(int sign, Node node) throws IOException{
	if(getSign(sign) != null)
		return false;
	if(count == 0 || (sign & 0x20) == nextType){
		setIndex(sign, node);
	}else if((sign & 0x20) < nextType){
		Node nodecls = new Node();
		setIndex(notation, nodecls);
		nodecls.setIndex(sign, node);
	}else{
		infix(notation);
		setIndex(sign, node);
	}
	return true;
}

// Create nodes along the trace and return the last one
Node setTrace(Trace target) throws IOException{
	Trace trace = target.next;
	if(trace == null)
		return this;
	Node node = this;
	if(node.notation == trace.sign){
		return node.setTrace(trace);
	}
	if(node.deploy() == 0){
		node = new Node();
		setIndex(trace.sign, node);
		return node.setTrace(trace);
	}
    int notetr = trace.sign & 0x20;
	if(nextType < notetr){
		infix(notation);
	}
	Node nodecls;
	int notation;
		if(nextType > notetr){
			notation = this.notation;
			trace = target;
		}else{
			notation = trace.sign;
		}
		nodecls = getIndex(notation);
		if(nodecls == null){
			nodecls = new Node();
			setIndex(notation, nodecls);
		}
		if(notation == PN.NUMBER){
			int degreecls = nodecls.getDegree();
			int degree = getTraceDegree( trace);
			if(degreecls < degree){
				nodecls.infixFooting( degree - degreecls);
			}else if(degreecls > degree){
				nodecls = nodecls.setFooting( degreecls - degree);
			}
		}
	    return nodecls.setTrace(trace);
}

// save changes
// returns is saved
boolean store() throws IOException {
	Node node;
	int first,last;
	if(count < 0)
		return false;
	first = this.first&0x1f;
	last = this.last&0x1f;
	if(this != core.node){
		return store(first,last);
	}
	save();
	if(count == 1){
		descendant.ploy();
	}else if(count > 1){
		for(int index = first; index <= last; ++index){
			node = this.posterity[index];
			if(node != null)
				node.ploy();
		}
	}
	return true;
}
// save changes of descendants in range
// returns is saved
boolean store(int first, int last) throws IOException{
	if(count <= 0)
		return false;
	if(first > (this.last&0x1f)||last < (this.first&0x1f))
		return false;
	if(core.node.address < 0)
		core.node.address = core.aFile.alloc();
		this.pack();
	core.aFile.openSaving();
	if(count != 1){
		for(int index = first; index <= last; ++index){
			if(this.posterity[index]!=null){
				this.posterity[index].store1();
			}
		}
	}else{
		// Links folded into this header are skipped, as save1 does.
		Node node = descendant;
		while(node.count == 1 && node.size == 0)
			node = node.descendant;
		node.store1();
	}
	core.aFile.closeSaving();
	return true;
}

// Internal method store() 
void store1() throws IOException{
	if(changed){
		int n;
		byte[] buffer;
		if(address >= 0){
			buffer = new byte[PN.blockLength];
		}else{
			buffer = new byte[size+2];
		}
		n = PN.writeSize(size, buffer, 0);
		save1( buffer,n);
		if(address >= 0){
			core.aFile.write(buffer,address);
		}
	}
	// Only a node that lies in a block can be deployed again: a link of a chain has none.
	if(onset > 0)
		ploy();
}

/**
 * Renders the node as `print` does; an IOException yields an empty string.
 */
public String toString(){
	try {
		StringWriter sw = new StringWriter();
		PrintWriter writer = new PrintWriter(sw);
		this.print(writer);
		return sw.getBuffer().toString();
	}catch (IOException e) {
        e.printStackTrace();
        return "";
	}
}

// increase node power and that of ancestors
void upperPower(){
	if(sign >= 57 || ancestor == null){
		restorePower();
		powerNode = null;
		power += 1;
	}
	if(sign <= 57 && ancestor != null){
		ancestor.upperPower();
	}
}
	}
