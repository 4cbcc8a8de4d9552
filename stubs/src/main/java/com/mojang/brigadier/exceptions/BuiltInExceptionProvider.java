// Stand-in for Brigadier's BuiltInExceptionProvider: plain, written from this mod's calls.
package com.mojang.brigadier.exceptions;


public interface BuiltInExceptionProvider {
    SimpleCommandExceptionType readerExpectedInt();

    SimpleCommandExceptionType readerExpectedLong();

    SimpleCommandExceptionType readerExpectedFloat();

    SimpleCommandExceptionType readerExpectedDouble();

    SimpleCommandExceptionType readerExpectedBool();

    SimpleCommandExceptionType readerExpectedStartOfQuote();

    SimpleCommandExceptionType readerExpectedEndOfQuote();

    SimpleCommandExceptionType dispatcherUnknownCommand();

    SimpleCommandExceptionType dispatcherUnknownArgument();

    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();

    DynamicCommandExceptionType readerInvalidInt();

    DynamicCommandExceptionType readerInvalidLong();

    DynamicCommandExceptionType readerInvalidFloat();

    DynamicCommandExceptionType readerInvalidDouble();

    DynamicCommandExceptionType readerInvalidBool();

    DynamicCommandExceptionType readerInvalidEscape();

    DynamicCommandExceptionType readerExpectedSymbol();

    DynamicCommandExceptionType literalIncorrect();

    Dynamic2CommandExceptionType integerTooLow();

    Dynamic2CommandExceptionType integerTooHigh();

    Dynamic2CommandExceptionType longTooLow();

    Dynamic2CommandExceptionType longTooHigh();

    Dynamic2CommandExceptionType floatTooLow();

    Dynamic2CommandExceptionType floatTooHigh();

    Dynamic2CommandExceptionType doubleTooLow();

    Dynamic2CommandExceptionType doubleTooHigh();
}
