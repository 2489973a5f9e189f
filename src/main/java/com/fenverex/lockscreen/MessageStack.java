package com.fenverex.lockscreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
 * Stores all the messages of a conversation.
 */
public class MessageStack {
	/**
	 * Taken from the last message added, not from the newest by timestamp.
	 */
	String sender;
	String subject;
	public ArrayList<Message> messages = new ArrayList<Message>();

	public void add(Message msg) {
		sender = msg.sender;
		subject = msg.subject;

		messages.add(msg);
		// The list is re-sorted on every add so that index 0 is always the newest.
		Collections.sort(messages, new Comparator<Message>() {
			public int compare(Message obj1, Message obj2) {
				// Descending order by timestamp
				if (obj1.timestamp == null || obj2.timestamp == null) {
					return (obj1.timestamp == null ? 1 : 0) - (obj2.timestamp == null ? 1 : 0);
				}

				return obj2.timestamp.compareTo((obj1.timestamp));

			}
		});
	}

	public boolean equals(Object other) {
		// A MessageStack equals only itself.
		return this == other;
	}

	// returns most recent message in stack
	public Message getFirst() {
		// Throws IndexOutOfBoundsException on an empty stack.
		return (Message) messages.get(0);
	}

	// Replaces the stored copy of the message and re-sorts the stack
	public void update(Message msg) {
		// msg must already be in the list by Message.equals. Otherwise idx is -1 and set throws.
		int idx = messages.indexOf(msg);
		messages.set(idx, msg);
		Collections.sort(messages, new Comparator<Message>() {
			public int compare(Message obj1, Message obj2) {
				// Descending order by timestamp
				if (obj1.timestamp == null || obj2.timestamp == null) {
					return (obj1.timestamp == null ? 1 : 0) - (obj2.timestamp == null ? 1 : 0);
				}

				return obj2.timestamp.compareTo((obj1.timestamp));

			}
		});
	}
}
