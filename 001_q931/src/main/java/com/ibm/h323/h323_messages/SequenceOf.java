package com.ibm.h323.h323_messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * SEQUENCE OF with no size constraint: a count, then each element.
 */
public class SequenceOf<T extends PerType> extends PerType {

	private final Supplier<T> factory;
	private final ArrayList<T> elements = new ArrayList<>();

	SequenceOf(Supplier<T> factory) {
		this.factory = factory;
	}

	/** Adds new empty elements up to n */
	public void resize(int n) {
		while (elements.size() < n)
			elements.add(factory.get());
	}

	public int size() {
		return elements.size();
	}

	public T at(int i) {
		return elements.get(i);
	}

	public void at(int i, T value) {
		elements.set(i, value);
	}

	void encode(PerBuffer out) {
		out.writeLength(elements.size());
		for (T e : elements)
			e.encode(out);
	}

	void decode(PerBuffer in) throws IOException {
		resize(in.readLength());
		for (T e : elements)
			e.decode(in);
	}
}
