/*
 * A unique map of reactions that manages which reaction is active. Adding a reaction makes it
 * active only if it is the first one in the map. taskSetActiveReaction moves the active flag from
 * the current reaction to another, as an undoable task. Updates are paused around each group of
 * setActive calls so that listeners see one combined change.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import eltabex.domain.managers.APyroUniqueMap;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;

public class ReactionList extends	APyroUniqueMap<Reaction>
							implements	Serializable
{
	private static final long serialVersionUID = 1L;

	public ReactionList()
	{
		super(false);
	}

	@Override
	public Class<Reaction> getType()
	{
		return Reaction.class;
	}

	@Override
	protected boolean add(Reaction reaction)
	{
		// Paused before the add so that the add and the setActive call notify together. Each of
		// the two return paths resumes updates.
		pauseUpdates();

		if (super.add(reaction))
		{
			// A size of 1 after a successful add means the map was empty, so the first reaction
			// becomes active. A duplicate that is rejected keeps its current flag.
			if (size() == 1)
				reaction.setActive(true);
			else
				reaction.setActive(false);

			resumeUpdates();
			return true;
		}

		resumeUpdates();
		return false;
	}

	public Reaction getActiveReaction()
	{
		// Returns the first active reaction in iteration order, or null if none is active.
		for (Reaction reac : this)
			if (reac.isActive())
				return reac;

		return null;
	}

	public Task taskSetActiveReaction(final Reaction reac)
	{
		// The current active reaction is captured when the task is created, not when it runs. Undo
		// reactivates that reaction even if the active one has changed since then.
		final Reaction active = getActiveReaction();

		return new AUndoableTask()
		{
			@Override
			public void undo()
			{
				pauseUpdates();

				if (reac != null)
					reac.setActive(false);
				if (active != null)
					active.setActive(true);

				resumeUpdates();
			}

			@Override
			public void run()
			{
				pauseUpdates();

				if (active != null)
					active.setActive(false);
				if (reac != null)
					reac.setActive(true);

				resumeUpdates();
			}
		};
	}

}
