/*
 * Joins the controller and data interfaces into the single type that DrawBoardsManager implements.
 */
package com.renvivex.eclass.studentzone.ui.board.drawboard

interface IDrawBoards : IDrawBoardsController, IDrawBoardsData
