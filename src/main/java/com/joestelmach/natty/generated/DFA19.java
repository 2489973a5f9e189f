/*
 * Picks which of the six alternatives of the date_time_alternative rule DateParser follows, acting
 * as the lookahead automaton for decision 19. The constructor installs DateParser's static tables
 * into the inherited DFA fields, and the library's prediction loop walks those tables. For states
 * marked special it calls specialStateTransition. That method either tests the next token's type
 * (state 0) or runs DateParser's syntactic predicates in a fixed priority order, then returns the
 * next DFA state. It rewinds the token stream before testing and seeks back to the saved index
 * afterwards. When no state applies, the base class's noViableAlt takes over, and error passes the
 * resulting exception to the parser's debug listener.
 */
package com.joestelmach.natty.generated;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.DFA;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.TokenStream;

/**
 * Lookahead automaton whose plain transitions come entirely from DateParser's tables. It also
 * keeps its own DateParser reference, so that special states can run the parser's predicate
 * methods and report errors through the parser's debug listener.
 */
public class DFA19 extends DFA {

	/**
	 * Typed as DateParser rather than BaseRecognizer because the synpred methods and
	 * getDebugListener are DateParser members. specialStateTransition and error both depend on it,
	 * and neither checks it for null.
	 */
	private final DateParser parser;

	/**
	 * Stores both arguments as given. The base DFA reads recognizer in noViableAlt to check
	 * whether the parser is backtracking, while parser serves the predicate calls made by this
	 * class.
	 */
	public DFA19(DateParser parser, BaseRecognizer recognizer) {
		this.parser = parser;
		this.recognizer = recognizer;
		// Carried into any NoViableAltException raised by this automaton, so a failed prediction
		// can be traced to this decision of the grammar.
		this.decisionNumber = 19;
		// All seven table arrays are assigned by reference, so every DFA19 instance shares
		// DateParser's static arrays; writing to an element here would change the tables for every
		// instance.
		this.eot = DateParser.DFA19_eot;
		this.eof = DateParser.DFA19_eof;
		this.min = DateParser.DFA19_min;
		this.max = DateParser.DFA19_max;
		this.accept = DateParser.DFA19_accept;
		// A non-negative entry in special sends prediction for that DFA state into
		// specialStateTransition, using the entry as the case number, instead of looking up min,
		// max and transition.
		this.special = DateParser.DFA19_special;
		this.transition = DateParser.DFA19_transition;
	}

	/**
	 * The base class calls this from noViableAlt only when it is not backtracking, just before it
	 * throws. Forwarding the exception lets a debug listener record the failed prediction; the
	 * exception itself still propagates to the caller of predict.
	 */
	@Override
	public void error(NoViableAltException nvae) {
		parser.getDebugListener().recognitionException(nvae);
	}

	/**
	 * Supplies the text that noViableAlt places in its NoViableAltException. It quotes the rule
	 * date_time_alternative with its six alternatives, five of them guarded by syntactic
	 * predicates, so it must be kept in step with the grammar.
	 */
	@Override
	public String getDescription() {
		return "96:1: date_time_alternative : ( ( date_time_alternative_range )=> date_time_alternative_range -> ^( DATE_TIME_ALTERNATIVE date_time_alternative_range ) | ( date conjunction global_date_prefix )=> date conjunction global_date_prefix ( WHITE_SPACE THAT )? ( date_time_separator explicit_time )? -> ^( DATE_TIME_ALTERNATIVE ^( DATE_TIME date ( explicit_time )? ) ^( DATE_TIME ^( RELATIVE_DATE ^( SEEK global_date_prefix date ) ( explicit_time )? ) ) ) | ( alternative_day_of_year_list )=> alternative_day_of_year_list -> ^( DATE_TIME_ALTERNATIVE alternative_day_of_year_list ) | ( alternative_day_of_month_list )=> alternative_day_of_month_list -> ^( DATE_TIME_ALTERNATIVE alternative_day_of_month_list ) | ( alternative_day_of_week_list )=> alternative_day_of_week_list -> ^( DATE_TIME_ALTERNATIVE alternative_day_of_week_list ) | date_time ( conjunction date_time )* -> ^( DATE_TIME_ALTERNATIVE ( date_time )+ ) );";
	}

	// Resolves special states by evaluating the parser's syntactic predicates,
	// restoring the input position after each lookahead.
	@Override
	public int specialStateTransition(int s, IntStream _input) throws NoViableAltException {
		// The stream passed in is used as a TokenStream; any other kind of IntStream fails here
		// with a ClassCastException before any state is examined.
		TokenStream input = (TokenStream)_input;
		// Keeps the special-state number that was entered, because s is reset to -1 and
		// overwritten with the result; noViableAlt is given this original value.
		int _s = s;
		// Case labels are special-state numbers; return values are DFA state numbers that the
		// prediction loop continues from, so the two numberings must not be confused.
		switch ( s ) {
				// State 0 is decided by the next token's type, tested branch by branch in order.
				// For example, type 110 lies in 105..112 and gives state 31. Type 113, which those
				// ranges skip, has its own test giving 64. Type 278 gives 152 only if synpred7
				// holds. Any of 40, 69, 188, 194, 200, 205 or 262 gives 153 with no predicate.
				case 0 : 
					// The token type read here drives every branch of this case; the later cases
					// read the token too but choose by predicates alone.
					int LA19_0 = input.LA(1);
					// Position the prediction has reached, saved so it can be restored after the
					// predicates have moved the stream.
					int index19_0 = input.index();
					// Returns the stream to its most recent mark, the start of the decision, so
					// any predicate parses from where the rule begins rather than from the token
					// reached so far.
					input.rewind();
					// -1 means no transition. A token type absent from every test below, such as
					// 14 or 18, leaves it at -1 and ends in noViableAlt.
					s = -1;
					// Type 52 leads to state 1 only if synpred3 succeeds. No later branch tests
					// 52, so when the predicate fails s stays -1 and the prediction fails.
					if ( (LA19_0==52) && (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (LA19_0==199) ) {s = 2;}
					else if ( (LA19_0==184) ) {s = 3;}
					else if ( (LA19_0==214) ) {s = 4;}
					else if ( (LA19_0==66) ) {s = 5;}
					else if ( (LA19_0==211) ) {s = 6;}
					else if ( (LA19_0==268) ) {s = 7;}
					else if ( (LA19_0==256) ) {s = 8;}
					else if ( (LA19_0==53) ) {s = 9;}
					else if ( (LA19_0==49) ) {s = 10;}
					else if ( (LA19_0==231) ) {s = 11;}
					else if ( (LA19_0==226) ) {s = 12;}
					else if ( (LA19_0==31) ) {s = 13;}
					else if ( (LA19_0==201) ) {s = 14;}
					else if ( (LA19_0==244) ) {s = 15;}
					else if ( (LA19_0==36) ) {s = 16;}
					else if ( (LA19_0==265) ) {s = 17;}
					else if ( (LA19_0==251) ) {s = 18;}
					else if ( (LA19_0==54) ) {s = 19;}
					else if ( (LA19_0==45) ) {s = 20;}
					else if ( (LA19_0==232) ) {s = 21;}
					else if ( (LA19_0==227) ) {s = 22;}
					else if ( (LA19_0==32) ) {s = 23;}
					else if ( (LA19_0==202) ) {s = 24;}
					else if ( (LA19_0==267) ) {s = 25;}
					else if ( (LA19_0==254) ) {s = 26;}
					else if ( (LA19_0==81) ) {s = 27;}
					else if ( (LA19_0==80) ) {s = 28;}
					else if ( (LA19_0==84) ) {s = 29;}
					else if ( (LA19_0==96) ) {s = 30;}
					else if ( ((LA19_0 >= 105 && LA19_0 <= 112)||(LA19_0 >= 114 && LA19_0 <= 123)||(LA19_0 >= 125 && LA19_0 <= 134)) ) {s = 31;}
					else if ( ((LA19_0 >= 136 && LA19_0 <= 145)||(LA19_0 >= 147 && LA19_0 <= 156)||(LA19_0 >= 158 && LA19_0 <= 167)||(LA19_0 >= 169 && LA19_0 <= 178)) ) {s = 32;}
					else if ( (LA19_0==179) ) {s = 33;}
					else if ( (LA19_0==44) ) {s = 34;}
					else if ( (LA19_0==185) ) {s = 35;}
					else if ( (LA19_0==10) ) {s = 36;}
					else if ( (LA19_0==186) ) {s = 37;}
					else if ( (LA19_0==181) ) {s = 38;}
					else if ( (LA19_0==180) ) {s = 39;}
					else if ( (LA19_0==12) ) {s = 40;}
					else if ( (LA19_0==225) ) {s = 41;}
					else if ( (LA19_0==208) ) {s = 42;}
					else if ( (LA19_0==206) ) {s = 43;}
					else if ( (LA19_0==26) ) {s = 44;}
					else if ( (LA19_0==255) ) {s = 45;}
					else if ( (LA19_0==20) ) {s = 46;}
					else if ( (LA19_0==272) ) {s = 47;}
					else if ( (LA19_0==23) ) {s = 48;}
					else if ( (LA19_0==241) ) {s = 49;}
					else if ( (LA19_0==192) ) {s = 50;}
					else if ( (LA19_0==263) ) {s = 51;}
					else if ( (LA19_0==276) ) {s = 52;}
					else if ( (LA19_0==258) ) {s = 53;}
					else if ( (LA19_0==57) ) {s = 54;}
					else if ( (LA19_0==223) ) {s = 55;}
					else if ( (LA19_0==70) ) {s = 56;}
					else if ( (LA19_0==249) ) {s = 57;}
					else if ( (LA19_0==21) ) {s = 58;}
					else if ( (LA19_0==48) ) {s = 59;}
					else if ( (LA19_0==91) ) {s = 60;}
					else if ( (LA19_0==224) ) {s = 61;}
					else if ( (LA19_0==102) ) {s = 62;}
					else if ( (LA19_0==250) ) {s = 63;}
					else if ( (LA19_0==113) ) {s = 64;}
					else if ( (LA19_0==56) ) {s = 65;}
					else if ( (LA19_0==124) ) {s = 66;}
					else if ( (LA19_0==47) ) {s = 67;}
					else if ( (LA19_0==135) ) {s = 68;}
					else if ( (LA19_0==234) ) {s = 69;}
					else if ( (LA19_0==146) ) {s = 70;}
					else if ( (LA19_0==229) ) {s = 71;}
					else if ( (LA19_0==157) ) {s = 72;}
					else if ( (LA19_0==34) ) {s = 73;}
					else if ( (LA19_0==168) ) {s = 74;}
					else if ( (LA19_0==204) ) {s = 75;}
					else if ( (LA19_0==245) ) {s = 76;}
					else if ( (LA19_0==82) ) {s = 77;}
					else if ( (LA19_0==37) ) {s = 78;}
					else if ( (LA19_0==83) ) {s = 79;}
					else if ( (LA19_0==264) ) {s = 80;}
					else if ( ((LA19_0 >= 71 && LA19_0 <= 79)) ) {s = 81;}
					else if ( (LA19_0==252) ) {s = 82;}
					else if ( (LA19_0==85) ) {s = 83;}
					else if ( (LA19_0==55) ) {s = 84;}
					else if ( (LA19_0==86) ) {s = 85;}
					else if ( (LA19_0==46) ) {s = 86;}
					else if ( (LA19_0==87) ) {s = 87;}
					else if ( (LA19_0==233) ) {s = 88;}
					else if ( (LA19_0==88) ) {s = 89;}
					else if ( (LA19_0==228) ) {s = 90;}
					else if ( (LA19_0==89) ) {s = 91;}
					else if ( (LA19_0==33) ) {s = 92;}
					else if ( (LA19_0==90) ) {s = 93;}
					else if ( (LA19_0==203) ) {s = 94;}
					else if ( (LA19_0==92) ) {s = 95;}
					else if ( (LA19_0==266) ) {s = 96;}
					else if ( (LA19_0==93) ) {s = 97;}
					else if ( (LA19_0==94) ) {s = 98;}
					else if ( (LA19_0==95) ) {s = 99;}
					else if ( (LA19_0==97) ) {s = 100;}
					else if ( (LA19_0==98) ) {s = 101;}
					else if ( (LA19_0==99) ) {s = 102;}
					else if ( (LA19_0==100) ) {s = 103;}
					else if ( (LA19_0==101) ) {s = 104;}
					else if ( (LA19_0==103) ) {s = 105;}
					else if ( (LA19_0==253) ) {s = 106;}
					else if ( (LA19_0==104) ) {s = 107;}
					else if ( (LA19_0==25) ) {s = 108;}
					else if ( (LA19_0==277) ) {s = 109;}
					else if ( (LA19_0==193) ) {s = 110;}
					else if ( (LA19_0==280) ) {s = 111;}
					else if ( (LA19_0==260) ) {s = 112;}
					else if ( (LA19_0==207) ) {s = 113;}
					else if ( (LA19_0==261) ) {s = 114;}
					else if ( (LA19_0==281) ) {s = 115;}
					else if ( (LA19_0==16) ) {s = 116;}
					else if ( (LA19_0==17) ) {s = 117;}
					else if ( (LA19_0==19) ) {s = 118;}
					else if ( (LA19_0==29) ) {s = 119;}
					else if ( (LA19_0==30) ) {s = 120;}
					else if ( (LA19_0==43) ) {s = 121;}
					else if ( (LA19_0==50) ) {s = 122;}
					else if ( (LA19_0==59) ) {s = 123;}
					else if ( (LA19_0==61) ) {s = 124;}
					else if ( (LA19_0==62) ) {s = 125;}
					else if ( (LA19_0==67) ) {s = 126;}
					else if ( (LA19_0==68) ) {s = 127;}
					else if ( (LA19_0==182) ) {s = 128;}
					else if ( (LA19_0==183) ) {s = 129;}
					else if ( (LA19_0==191) ) {s = 130;}
					else if ( (LA19_0==187) ) {s = 131;}
					else if ( (LA19_0==195) ) {s = 132;}
					else if ( (LA19_0==198) ) {s = 133;}
					else if ( (LA19_0==216) ) {s = 134;}
					else if ( (LA19_0==219) ) {s = 135;}
					else if ( (LA19_0==222) ) {s = 136;}
					else if ( (LA19_0==238) ) {s = 137;}
					else if ( (LA19_0==243) ) {s = 138;}
					else if ( (LA19_0==247) ) {s = 139;}
					else if ( (LA19_0==35) ) {s = 140;}
					else if ( (LA19_0==274) ) {s = 141;}
					else if ( (LA19_0==275) ) {s = 142;}
					else if ( (LA19_0==279) ) {s = 143;}
					else if ( (LA19_0==237) ) {s = 144;}
					else if ( (LA19_0==240) ) {s = 145;}
					else if ( (LA19_0==42) ) {s = 146;}
					else if ( (LA19_0==13) ) {s = 147;}
					else if ( (LA19_0==11) ) {s = 148;}
					else if ( (LA19_0==15) ) {s = 149;}
					else if ( (LA19_0==239) ) {s = 150;}
					else if ( (LA19_0==38) ) {s = 151;}
					else if ( (LA19_0==278) && (parser.synpred7_DateParser()) ) {s = 152;}
					else if ( (LA19_0==40||LA19_0==69||LA19_0==188||LA19_0==194||LA19_0==200||LA19_0==205||LA19_0==262) ) {s = 153;}
					// Runs on every path, including s == -1, so the stream is back at the saved
					// index before either the return or the error report.
					input.seek(index19_0);
					// A valid state returns at once; only -1 falls through to the break and on to
					// noViableAlt with the original state number.
					if ( s>=0 ) return s;
					break;

				// From this case onward, a state is chosen by trying predicates in a fixed order;
				// the first success wins, and 153 follows if none succeed. Here the order is
				// synpred3, synpred4, synpred6, synpred7. For example, if synpred3 fails and
				// synpred4 succeeds, the result is 160 and synpred6 and synpred7 never run.
				case 1 : 
					input.LA(1);
					int index19_1 = input.index();
					// The rewind must come after the index is saved, or the position the
					// prediction reached would be lost.
					input.rewind();
					s = -1;
					// Every chain in cases 1 to 150 ends in a plain else, so s is always set there
					// and each of those cases returns rather than breaking.
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else if ( (parser.synpred7_DateParser()) ) {s = 152;}
					else {s = 153;}
					// Seeking back makes the predicates' speculative parsing invisible to the
					// prediction loop, which then carries on from the token this state was entered
					// on.
					input.seek(index19_1);
					if ( s>=0 ) return s;
					break;

				// Tries all five predicates, synpred3, synpred4, synpred5, synpred6 and synpred7,
				// giving 1, 160, 162, 161 and 152 in that order. If both synpred5 and synpred6
				// would hold, 162 wins because synpred5 is tested first.
				case 2 : 
					input.LA(1);
					int index19_2 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else if ( (parser.synpred7_DateParser()) ) {s = 152;}
					else {s = 153;}
					input.seek(index19_2);
					if ( s>=0 ) return s;
					break;

				// Like case 1 but without synpred7, so input that only synpred7 would accept gets
				// the fallback 153 from this state.
				case 3 : 
					input.LA(1);
					int index19_3 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_3);
					if ( s>=0 ) return s;
					break;

				// Tries synpred3, synpred4, synpred5 and synpred6 for 1, 160, 162 and 161. Unlike
				// cases 1 and 2 it never tests synpred7, so 152 cannot come from here.
				case 4 : 
					input.LA(1);
					int index19_4 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_4);
					if ( s>=0 ) return s;
					break;

				// Same four-predicate order as case 4; when synpred3 fails and synpred4 holds, the
				// result is 160 and the last two predicates are skipped.
				case 5 : 
					input.LA(1);
					int index19_5 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_5);
					if ( s>=0 ) return s;
					break;

				// Predicates 3 to 6 in order; input for which only synpred5 succeeds costs three
				// speculative parses, for 3, 4 and 5, before yielding 162.
				case 6 : 
					input.LA(1);
					int index19_6 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_6);
					if ( s>=0 ) return s;
					break;

				// If all four predicates fail, the plain else gives 153 rather than an error, so
				// this state always produces a transition.
				case 7 : 
					input.LA(1);
					int index19_7 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_7);
					if ( s>=0 ) return s;
					break;

				// Ordered test of synpred3 to synpred6; when two predicates would both succeed,
				// the one tested earlier wins.
				case 8 : 
					input.LA(1);
					int index19_8 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_8);
					if ( s>=0 ) return s;
					break;

				// Same order as case 8; if synpred4 and synpred6 both hold, 160 is chosen because
				// synpred4 comes first.
				case 9 : 
					input.LA(1);
					int index19_9 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_9);
					if ( s>=0 ) return s;
					break;

				// Decided entirely by synpred3 through synpred6; the token type read at the start
				// plays no part in the choice.
				case 10 : 
					input.LA(1);
					int index19_10 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_10);
					if ( s>=0 ) return s;
					break;

				// synpred3 is tried first, and a success returns state 1 without running synpred4,
				// synpred5 or synpred6.
				case 11 : 
					input.LA(1);
					int index19_11 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_11);
					if ( s>=0 ) return s;
					break;

				// Reaching 162 from this state needs synpred3 and synpred4 to fail and synpred5 to
				// succeed.
				case 12 : 
					input.LA(1);
					int index19_12 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_12);
					if ( s>=0 ) return s;
					break;

				// State 161 is chosen only after synpred3, synpred4 and synpred5 have all failed
				// and synpred6 has succeeded.
				case 13 : 
					input.LA(1);
					int index19_13 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_13);
					if ( s>=0 ) return s;
					break;

				// Same chain as case 13; when synpred6 also fails, the fallback state is 153.
				case 14 : 
					input.LA(1);
					int index19_14 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_14);
					if ( s>=0 ) return s;
					break;

				// Uses the predicate order of case 4, between the rewind to the mark and the seek
				// back to the saved index.
				case 15 : 
					input.LA(1);
					int index19_15 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_15);
					if ( s>=0 ) return s;
					break;

				// Chooses among 1, 160, 162, 161 and 153 by trying synpred3, synpred4, synpred5
				// and synpred6 in turn.
				case 16 : 
					input.LA(1);
					int index19_16 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_16);
					if ( s>=0 ) return s;
					break;

				// The four predicates come in the usual order; reordering them would change which
				// state wins whenever several succeed.
				case 17 : 
					input.LA(1);
					int index19_17 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_17);
					if ( s>=0 ) return s;
					break;

				// Gives state 1 when synpred3 holds and falls through to 153 when none of the four
				// predicates matches.
				case 18 : 
					input.LA(1);
					int index19_18 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_18);
					if ( s>=0 ) return s;
					break;

				// Each predicate parses speculatively from the rewound position, so the result of
				// one does not shift where the next one starts.
				case 19 : 
					input.LA(1);
					int index19_19 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_19);
					if ( s>=0 ) return s;
					break;

				// Same chain as case 19; a failure in synpred3 leaves synpred4 starting at the
				// same token.
				case 20 : 
					input.LA(1);
					int index19_20 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_20);
					if ( s>=0 ) return s;
					break;

				// Example: synpred3 fails, synpred4 fails and synpred5 holds, so the result is 162
				// and synpred6 is never run.
				case 21 : 
					input.LA(1);
					int index19_21 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_21);
					if ( s>=0 ) return s;
					break;

				// Follows the order of case 21, with 153 when all four predicates fail.
				case 22 : 
					input.LA(1);
					int index19_22 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_22);
					if ( s>=0 ) return s;
					break;

				// Predicates 3, 4, 5 and 6 pick the next state, and state 1 from synpred3 has the
				// highest priority.
				case 23 : 
					input.LA(1);
					int index19_23 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_23);
					if ( s>=0 ) return s;
					break;

				// The lowest-priority result before the fallback is 161, from synpred6.
				case 24 : 
					input.LA(1);
					int index19_24 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_24);
					if ( s>=0 ) return s;
					break;

				// No token comparison is made in this case; only the four predicates decide.
				case 25 : 
					input.LA(1);
					int index19_25 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_25);
					if ( s>=0 ) return s;
					break;

				// Input for which only synpred4 holds goes to 160 after a single failed predicate,
				// synpred3.
				case 26 : 
					input.LA(1);
					int index19_26 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_26);
					if ( s>=0 ) return s;
					break;

				// Tries four predicates in a fixed order and then falls back to 153; the result is
				// never negative, so this case returns.
				case 27 : 
					input.LA(1);
					int index19_27 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_27);
					if ( s>=0 ) return s;
					break;

				// synpred3 gives 1, synpred4 gives 160, synpred5 gives 162, synpred6 gives 161,
				// and anything else gives 153.
				case 28 : 
					input.LA(1);
					int index19_28 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_28);
					if ( s>=0 ) return s;
					break;

				// Same ordered test of synpred3 to synpred6; two successes are settled by
				// whichever is tested first.
				case 29 : 
					input.LA(1);
					int index19_29 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_29);
					if ( s>=0 ) return s;
					break;

				// Tries only synpred3, synpred4 and synpred6; synpred5 is not tried, so 162 never
				// comes from this state.
				case 30 : 
					input.LA(1);
					int index19_30 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_30);
					if ( s>=0 ) return s;
					break;

				// Same three predicates as case 30, giving 1, 160 or 161, and 153 otherwise.
				case 31 : 
					input.LA(1);
					int index19_31 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_31);
					if ( s>=0 ) return s;
					break;

				// Tries two predicates, synpred4 then synpred6; synpred3 is not tried, so state 1
				// cannot result from this state.
				case 32 : 
					input.LA(1);
					int index19_32 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_32);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4 for 160 and then synpred6 for 161; if both fail the state is 153.
				case 33 : 
					input.LA(1);
					int index19_33 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_33);
					if ( s>=0 ) return s;
					break;

				// Same two-step test as case 33; when synpred4 succeeds, synpred6 is not
				// evaluated.
				case 34 : 
					input.LA(1);
					int index19_34 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_34);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4 and synpred6 alone; input matching both goes to 160.
				case 35 : 
					input.LA(1);
					int index19_35 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_35);
					if ( s>=0 ) return s;
					break;

				// Two predicates in order, with the plain else guaranteeing a state, 153 at worst.
				case 36 : 
					input.LA(1);
					int index19_36 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_36);
					if ( s>=0 ) return s;
					break;

				// Example: synpred4 fails and synpred6 holds, so the result is 161 after two
				// speculative parses.
				case 37 : 
					input.LA(1);
					int index19_37 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_37);
					if ( s>=0 ) return s;
					break;

				// Same pair of predicates as case 37; the stream is restored to the saved index
				// whatever the outcome.
				case 38 : 
					input.LA(1);
					int index19_38 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_38);
					if ( s>=0 ) return s;
					break;

				// synpred4 has priority over synpred6 here, matching the order used by the other
				// two-predicate states.
				case 39 : 
					input.LA(1);
					int index19_39 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_39);
					if ( s>=0 ) return s;
					break;

				// Chooses between 160, 161 and 153 using synpred4 and then synpred6.
				case 40 : 
					input.LA(1);
					int index19_40 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_40);
					if ( s>=0 ) return s;
					break;

				// Tries only two predicates, so at most two speculative parses run before the
				// fallback to 153.
				case 41 : 
					input.LA(1);
					int index19_41 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_41);
					if ( s>=0 ) return s;
					break;

				// Same choice as case 41; the token read at the start is not compared.
				case 42 : 
					input.LA(1);
					int index19_42 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_42);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4 then synpred6; if neither holds, the result is 153.
				case 43 : 
					input.LA(1);
					int index19_43 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_43);
					if ( s>=0 ) return s;
					break;

				// Adds synpred7 after synpred4 and synpred6, giving 160, 161 or 152, and 153 if
				// all three fail.
				case 44 : 
					input.LA(1);
					int index19_44 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else if ( (parser.synpred7_DateParser()) ) {s = 152;}
					else {s = 153;}
					input.seek(index19_44);
					if ( s>=0 ) return s;
					break;

				// Back to the two-predicate test: synpred4 gives 160 and synpred6 gives 161.
				case 45 : 
					input.LA(1);
					int index19_45 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_45);
					if ( s>=0 ) return s;
					break;

				// Same two predicates as case 45; synpred7 is not tried, so 152 cannot come from
				// here.
				case 46 : 
					input.LA(1);
					int index19_46 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_46);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4 and synpred6 in order, with 153 as the fallback.
				case 47 : 
					input.LA(1);
					int index19_47 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_47);
					if ( s>=0 ) return s;
					break;

				// Two-predicate choice; a success of synpred4 ends the test at once with 160.
				case 48 : 
					input.LA(1);
					int index19_48 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_48);
					if ( s>=0 ) return s;
					break;

				// Only synpred6 success after synpred4 failure leads to 161.
				case 49 : 
					input.LA(1);
					int index19_49 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_49);
					if ( s>=0 ) return s;
					break;

				// Same pair as case 49; the order of the two calls decides ties.
				case 50 : 
					input.LA(1);
					int index19_50 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_50);
					if ( s>=0 ) return s;
					break;

				// Chooses 160, 161 or 153, without synpred3 or synpred5.
				case 51 : 
					input.LA(1);
					int index19_51 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_51);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4 and synpred6, so it never returns 1 or 162.
				case 52 : 
					input.LA(1);
					int index19_52 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_52);
					if ( s>=0 ) return s;
					break;

				// Same as the other two-predicate states: synpred4 first, then synpred6, then the
				// fallback.
				case 53 : 
					input.LA(1);
					int index19_53 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_53);
					if ( s>=0 ) return s;
					break;

				// Two predicates, ending the run of synpred4 and synpred6 states that started at
				// case 45.
				case 54 : 
					input.LA(1);
					int index19_54 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_54);
					if ( s>=0 ) return s;
					break;

				// A single predicate: synpred4 gives 160, and anything else gives 153.
				case 55 : 
					input.LA(1);
					int index19_55 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_55);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, synpred5 and synpred6 for 160, 162 and 161; synpred3 is not
				// tried.
				case 56 : 
					input.LA(1);
					int index19_56 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_56);
					if ( s>=0 ) return s;
					break;

				// One predicate only; if synpred4 fails the state is 153, with no further parse
				// attempted.
				case 57 : 
					input.LA(1);
					int index19_57 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_57);
					if ( s>=0 ) return s;
					break;

				// Same three predicates as case 56, in the order synpred4, synpred5, synpred6.
				case 58 : 
					input.LA(1);
					int index19_58 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_58);
					if ( s>=0 ) return s;
					break;

				// Tries the four predicates synpred3 to synpred6, like case 4, so state 1 is
				// possible again.
				case 59 : 
					input.LA(1);
					int index19_59 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_59);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, synpred5 and synpred6; example: synpred4 fails and synpred5
				// holds, giving 162.
				case 60 : 
					input.LA(1);
					int index19_60 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_60);
					if ( s>=0 ) return s;
					break;

				// Uses the four-predicate chain from synpred3 to synpred6, with 153 as the
				// fallback.
				case 61 : 
					input.LA(1);
					int index19_61 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_61);
					if ( s>=0 ) return s;
					break;

				// Three predicates; when all of synpred4, synpred5 and synpred6 fail, the result
				// is 153.
				case 62 : 
					input.LA(1);
					int index19_62 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_62);
					if ( s>=0 ) return s;
					break;

				// Same four predicates as case 61; a synpred3 success returns 1 without any
				// further calls.
				case 63 : 
					input.LA(1);
					int index19_63 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_63);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, synpred5 and synpred6 in order; state 1 is not reachable from
				// here.
				case 64 : 
					input.LA(1);
					int index19_64 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_64);
					if ( s>=0 ) return s;
					break;

				// Tries the predicates synpred3, synpred4, synpred5 and synpred6 in turn.
				case 65 : 
					input.LA(1);
					int index19_65 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_65);
					if ( s>=0 ) return s;
					break;

				// Three-predicate state; 162 needs synpred4 to fail and synpred5 to succeed.
				case 66 : 
					input.LA(1);
					int index19_66 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_66);
					if ( s>=0 ) return s;
					break;

				// Four-predicate chain; 161 comes only after three failures and a success of
				// synpred6.
				case 67 : 
					input.LA(1);
					int index19_67 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_67);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, synpred5 and synpred6, falling back to 153.
				case 68 : 
					input.LA(1);
					int index19_68 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_68);
					if ( s>=0 ) return s;
					break;

				// Uses the full chain from synpred3 to synpred6; the earliest success decides.
				case 69 : 
					input.LA(1);
					int index19_69 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_69);
					if ( s>=0 ) return s;
					break;

				// Three predicates starting at synpred4; synpred3 is skipped, so there is no route
				// to state 1.
				case 70 : 
					input.LA(1);
					int index19_70 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_70);
					if ( s>=0 ) return s;
					break;

				// Tries synpred3 first, then synpred4, synpred5 and synpred6, with 153 as the
				// fallback.
				case 71 : 
					input.LA(1);
					int index19_71 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_71);
					if ( s>=0 ) return s;
					break;

				// Same three predicates as case 70; input matching both synpred5 and synpred6 goes
				// to 162.
				case 72 : 
					input.LA(1);
					int index19_72 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_72);
					if ( s>=0 ) return s;
					break;

				// Four-predicate chain; a sequence accepted by every predicate still ends at 1,
				// the first tested.
				case 73 : 
					input.LA(1);
					int index19_73 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_73);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, synpred5 and synpred6 in order, with 153 if all fail.
				case 74 : 
					input.LA(1);
					int index19_74 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_74);
					if ( s>=0 ) return s;
					break;

				// Same three-predicate test as case 74.
				case 75 : 
					input.LA(1);
					int index19_75 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_75);
					if ( s>=0 ) return s;
					break;

				// Uses the four predicates from synpred3 to synpred6, returning as soon as one
				// holds.
				case 76 : 
					input.LA(1);
					int index19_76 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_76);
					if ( s>=0 ) return s;
					break;

				// Three predicates; state 160 takes priority because synpred4 is tested first.
				case 77 : 
					input.LA(1);
					int index19_77 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_77);
					if ( s>=0 ) return s;
					break;

				// Four-predicate chain, same order as case 76.
				case 78 : 
					input.LA(1);
					int index19_78 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_78);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, synpred5 and synpred6; no synpred3 or synpred7 test is made
				// here.
				case 79 : 
					input.LA(1);
					int index19_79 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_79);
					if ( s>=0 ) return s;
					break;

				// Tries synpred3, synpred4, synpred5 and synpred6 in turn; the result is never -1.
				case 80 : 
					input.LA(1);
					int index19_80 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_80);
					if ( s>=0 ) return s;
					break;

				// Three-predicate choice among 160, 162 and 161, else 153.
				case 81 : 
					input.LA(1);
					int index19_81 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_81);
					if ( s>=0 ) return s;
					break;

				// Four predicates; example: only synpred6 holds, so the result is 161 after three
				// failed parses.
				case 82 : 
					input.LA(1);
					int index19_82 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_82);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, then synpred5, then synpred6.
				case 83 : 
					input.LA(1);
					int index19_83 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_83);
					if ( s>=0 ) return s;
					break;

				// Same four-predicate order as case 82, with the fallback 153.
				case 84 : 
					input.LA(1);
					int index19_84 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_84);
					if ( s>=0 ) return s;
					break;

				// Three predicates, starting at synpred4, as in case 83.
				case 85 : 
					input.LA(1);
					int index19_85 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_85);
					if ( s>=0 ) return s;
					break;

				// Uses the chain from synpred3 to synpred6; the stream is rewound before it and
				// restored after it.
				case 86 : 
					input.LA(1);
					int index19_86 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_86);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, synpred5 and synpred6; a success of synpred4 skips the other
				// two.
				case 87 : 
					input.LA(1);
					int index19_87 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_87);
					if ( s>=0 ) return s;
					break;

				// Four predicates in the order of case 86.
				case 88 : 
					input.LA(1);
					int index19_88 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_88);
					if ( s>=0 ) return s;
					break;

				// Three predicates; if synpred4 and synpred5 fail and synpred6 holds, the result
				// is 161.
				case 89 : 
					input.LA(1);
					int index19_89 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_89);
					if ( s>=0 ) return s;
					break;

				// Tries synpred3 to synpred6 in order, with 153 when none holds.
				case 90 : 
					input.LA(1);
					int index19_90 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_90);
					if ( s>=0 ) return s;
					break;

				// Same three-predicate chain as case 89.
				case 91 : 
					input.LA(1);
					int index19_91 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_91);
					if ( s>=0 ) return s;
					break;

				// Four predicates; a success of synpred3 gives 1 immediately.
				case 92 : 
					input.LA(1);
					int index19_92 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_92);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, synpred5 and synpred6 in turn.
				case 93 : 
					input.LA(1);
					int index19_93 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_93);
					if ( s>=0 ) return s;
					break;

				// Uses the chain from synpred3 to synpred6, as in case 92.
				case 94 : 
					input.LA(1);
					int index19_94 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_94);
					if ( s>=0 ) return s;
					break;

				// Three predicates starting at synpred4; 153 if all of them fail.
				case 95 : 
					input.LA(1);
					int index19_95 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_95);
					if ( s>=0 ) return s;
					break;

				// Four-predicate chain; this and cases 97 to 104 share the same order.
				case 96 : 
					input.LA(1);
					int index19_96 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_96);
					if ( s>=0 ) return s;
					break;

				// Tries synpred3, synpred4, synpred5 and synpred6, with the fallback 153.
				case 97 : 
					input.LA(1);
					int index19_97 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_97);
					if ( s>=0 ) return s;
					break;

				// Same order as case 97; whichever predicate succeeds first decides the state.
				case 98 : 
					input.LA(1);
					int index19_98 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_98);
					if ( s>=0 ) return s;
					break;

				// Four predicates; example: synpred3 and synpred4 fail and synpred5 holds, so the
				// result is 162.
				case 99 : 
					input.LA(1);
					int index19_99 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_99);
					if ( s>=0 ) return s;
					break;

				// Chain from synpred3 to synpred6, as in the neighbouring cases.
				case 100 : 
					input.LA(1);
					int index19_100 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_100);
					if ( s>=0 ) return s;
					break;

				// Four predicates; 161 is reached only after synpred3, synpred4 and synpred5 have
				// failed.
				case 101 : 
					input.LA(1);
					int index19_101 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_101);
					if ( s>=0 ) return s;
					break;

				// Tries synpred3 to synpred6 in order, with 153 when none holds.
				case 102 : 
					input.LA(1);
					int index19_102 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_102);
					if ( s>=0 ) return s;
					break;

				// Same four-predicate chain as case 102.
				case 103 : 
					input.LA(1);
					int index19_103 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_103);
					if ( s>=0 ) return s;
					break;

				// Tries synpred3 first and synpred6 last, with 153 as the fallback.
				case 104 : 
					input.LA(1);
					int index19_104 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_104);
					if ( s>=0 ) return s;
					break;

				// Three predicates, synpred4, synpred5 and synpred6; state 1 is not reachable.
				case 105 : 
					input.LA(1);
					int index19_105 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_105);
					if ( s>=0 ) return s;
					break;

				// Four-predicate chain from synpred3 to synpred6.
				case 106 : 
					input.LA(1);
					int index19_106 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred3_DateParser()) ) {s = 1;}
					else if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_106);
					if ( s>=0 ) return s;
					break;

				// A single test: synpred4 gives 160 and any failure gives 153. The same rule holds
				// for every case from here through 146.
				case 107 : 
					input.LA(1);
					int index19_107 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_107);
					if ( s>=0 ) return s;
					break;

				// One predicate, synpred4; there is no route to 161 or 162 from this state.
				case 108 : 
					input.LA(1);
					int index19_108 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_108);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4 alone.
				case 109 : 
					input.LA(1);
					int index19_109 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_109);
					if ( s>=0 ) return s;
					break;

				// If synpred4 holds the result is 160, otherwise 153.
				case 110 : 
					input.LA(1);
					int index19_110 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_110);
					if ( s>=0 ) return s;
					break;

				// Runs a single speculative parse, synpred4, to choose between 160 and 153.
				case 111 : 
					input.LA(1);
					int index19_111 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_111);
					if ( s>=0 ) return s;
					break;

				// Same single-predicate rule as case 111.
				case 112 : 
					input.LA(1);
					int index19_112 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_112);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4 alone; the token value read first is not compared.
				case 113 : 
					input.LA(1);
					int index19_113 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_113);
					if ( s>=0 ) return s;
					break;

				// If synpred4 fails the result is 153, never -1.
				case 114 : 
					input.LA(1);
					int index19_114 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_114);
					if ( s>=0 ) return s;
					break;

				// One predicate, giving 160 or 153.
				case 115 : 
					input.LA(1);
					int index19_115 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_115);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4, with the stream rewound before the test and restored after
				// it.
				case 116 : 
					input.LA(1);
					int index19_116 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_116);
					if ( s>=0 ) return s;
					break;

				// If synpred4 holds the result is 160, otherwise 153.
				case 117 : 
					input.LA(1);
					int index19_117 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_117);
					if ( s>=0 ) return s;
					break;

				// Same single test as case 117.
				case 118 : 
					input.LA(1);
					int index19_118 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_118);
					if ( s>=0 ) return s;
					break;

				// One predicate only, so this state costs at most one speculative parse.
				case 119 : 
					input.LA(1);
					int index19_119 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_119);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4 alone.
				case 120 : 
					input.LA(1);
					int index19_120 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_120);
					if ( s>=0 ) return s;
					break;

				// Chooses between 160 and 153.
				case 121 : 
					input.LA(1);
					int index19_121 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_121);
					if ( s>=0 ) return s;
					break;

				// If synpred4 holds the result is 160, otherwise 153.
				case 122 : 
					input.LA(1);
					int index19_122 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_122);
					if ( s>=0 ) return s;
					break;

				// Same single-predicate choice as case 122.
				case 123 : 
					input.LA(1);
					int index19_123 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_123);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4, with no further predicates.
				case 124 : 
					input.LA(1);
					int index19_124 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_124);
					if ( s>=0 ) return s;
					break;

				// Chooses 160 on success and 153 otherwise.
				case 125 : 
					input.LA(1);
					int index19_125 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_125);
					if ( s>=0 ) return s;
					break;

				// A single test of synpred4.
				case 126 : 
					input.LA(1);
					int index19_126 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_126);
					if ( s>=0 ) return s;
					break;

				// Same rule as case 126.
				case 127 : 
					input.LA(1);
					int index19_127 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_127);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4; 153 on failure.
				case 128 : 
					input.LA(1);
					int index19_128 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_128);
					if ( s>=0 ) return s;
					break;

				// Chooses between 160 and 153 by synpred4.
				case 129 : 
					input.LA(1);
					int index19_129 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_129);
					if ( s>=0 ) return s;
					break;

				// A single predicate, with the same outcome mapping as case 129.
				case 130 : 
					input.LA(1);
					int index19_130 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_130);
					if ( s>=0 ) return s;
					break;

				// If synpred4 holds the result is 160, otherwise 153.
				case 131 : 
					input.LA(1);
					int index19_131 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_131);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4 alone.
				case 132 : 
					input.LA(1);
					int index19_132 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_132);
					if ( s>=0 ) return s;
					break;

				// One speculative parse picks 160 or 153.
				case 133 : 
					input.LA(1);
					int index19_133 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_133);
					if ( s>=0 ) return s;
					break;

				// Same single test as case 133.
				case 134 : 
					input.LA(1);
					int index19_134 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_134);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4, with the fallback 153.
				case 135 : 
					input.LA(1);
					int index19_135 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_135);
					if ( s>=0 ) return s;
					break;

				// If synpred4 holds the result is 160, otherwise 153.
				case 136 : 
					input.LA(1);
					int index19_136 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_136);
					if ( s>=0 ) return s;
					break;

				// A single-predicate state, like cases 107 to 136.
				case 137 : 
					input.LA(1);
					int index19_137 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_137);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4 alone.
				case 138 : 
					input.LA(1);
					int index19_138 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_138);
					if ( s>=0 ) return s;
					break;

				// Chooses 160 or 153.
				case 139 : 
					input.LA(1);
					int index19_139 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_139);
					if ( s>=0 ) return s;
					break;

				// Same rule as case 139.
				case 140 : 
					input.LA(1);
					int index19_140 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_140);
					if ( s>=0 ) return s;
					break;

				// If synpred4 holds the result is 160, otherwise 153.
				case 141 : 
					input.LA(1);
					int index19_141 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_141);
					if ( s>=0 ) return s;
					break;

				// A single test of synpred4.
				case 142 : 
					input.LA(1);
					int index19_142 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_142);
					if ( s>=0 ) return s;
					break;

				// Decided by synpred4, with 153 on failure.
				case 143 : 
					input.LA(1);
					int index19_143 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_143);
					if ( s>=0 ) return s;
					break;

				// Same single-predicate choice as case 143.
				case 144 : 
					input.LA(1);
					int index19_144 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_144);
					if ( s>=0 ) return s;
					break;

				// Chooses between 160 and 153.
				case 145 : 
					input.LA(1);
					int index19_145 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_145);
					if ( s>=0 ) return s;
					break;

				// The last single-predicate state: synpred4 or the fallback.
				case 146 : 
					input.LA(1);
					int index19_146 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else {s = 153;}
					input.seek(index19_146);
					if ( s>=0 ) return s;
					break;

				// Back to three predicates, synpred4, synpred5 and synpred6, giving 160, 162 or
				// 161, else 153.
				case 147 : 
					input.LA(1);
					int index19_147 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_147);
					if ( s>=0 ) return s;
					break;

				// Same three-predicate order as case 147.
				case 148 : 
					input.LA(1);
					int index19_148 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_148);
					if ( s>=0 ) return s;
					break;

				// Tries synpred4, then synpred5, then synpred6, with 153 as the fallback.
				case 149 : 
					input.LA(1);
					int index19_149 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_149);
					if ( s>=0 ) return s;
					break;

				// The highest-numbered case, a three-predicate chain like case 149; numbers above
				// 150 reach the default branch.
				case 150 : 
					input.LA(1);
					int index19_150 = input.index();
					input.rewind();
					s = -1;
					if ( (parser.synpred4_DateParser()) ) {s = 160;}
					else if ( (parser.synpred5_DateParser()) ) {s = 162;}
					else if ( (parser.synpred6_DateParser()) ) {s = 161;}
					else {s = 153;}
					input.seek(index19_150);
					if ( s>=0 ) return s;
					break;

				// A special-state number with no case has no transition of its own and goes
				// straight to noViableAlt.
				default :
					break;
		}
		// Fails silently while backtracking, otherwise reports and throws.
		noViableAlt(_s, input);
		// Reached only when noViableAlt returns instead of throwing; -1 then tells the prediction
		// loop that no state applies.
		return -1;
	}
}
