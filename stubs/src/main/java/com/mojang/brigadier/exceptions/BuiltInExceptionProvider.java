// Stand-in for Brigadier's BuiltInExceptionProvider: plain, written from this mod's calls.
package com.mojang.brigadier.exceptions;


/**
 * Declares only part of Brigadier's interface, which also has double and long bound errors and
 * further reader and dispatcher errors.
 */
public interface BuiltInExceptionProvider {
    SimpleCommandExceptionType readerExpectedInt();

    SimpleCommandExceptionType readerExpectedFloat();

    SimpleCommandExceptionType readerExpectedBool();

    SimpleCommandExceptionType readerExpectedEndOfQuote();

    SimpleCommandExceptionType dispatcherUnknownCommand();

    SimpleCommandExceptionType dispatcherUnknownArgument();

    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();

    DynamicCommandExceptionType readerInvalidInt();

    DynamicCommandExceptionType readerInvalidFloat();

    DynamicCommandExceptionType readerInvalidBool();

    DynamicCommandExceptionType readerInvalidEscape();

    DynamicCommandExceptionType readerExpectedSymbol();

    DynamicCommandExceptionType literalIncorrect();

    Dynamic2CommandExceptionType integerTooLow();

    Dynamic2CommandExceptionType integerTooHigh();

    Dynamic2CommandExceptionType floatTooLow();

    Dynamic2CommandExceptionType floatTooHigh();
}
